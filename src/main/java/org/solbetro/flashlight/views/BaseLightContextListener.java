/*
 * Passes each context-ready callback to whatever listener the wrapped BaseLight returns from
 * getContextListener, looking that listener up again on every call.
 */
package org.solbetro.flashlight.views;

import android.content.Context;

import com.devuni.events.ContextListener;

final class BaseLightContextListener implements ContextListener {

	final BaseLight light;

	BaseLightContextListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onContextReady(final Context c) {
		light.getContextListener().onContextReady(c);
	}

}
