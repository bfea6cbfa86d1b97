/*
 * A bare View whose performClick reports every click as handled and does nothing else; apart from
 * what View itself keeps, it stores only the BaseFlashlightView it was created with.
 */
package org.solbetro.flashlight.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

/**
 * performClick returns true without calling super, so no OnClickListener, click sound or
 * accessibility event comes from it.
 */
final class ClickBlockerView extends View {

	final BaseFlashlightView settings;

	ClickBlockerView(final BaseFlashlightView settings,
			final Context context) {
		super(context);
		this.settings = settings;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean performClick() {
		return true;
	}

}
