/*
 * Click handler that resets the ScreenLight's views and then turns the light off, in that order.
 */
package org.solbetro.flashlight.views;

import android.view.View;
import android.view.View.OnClickListener;

final class ScreenLightResetListener implements OnClickListener {
	final ScreenLight light;
	
	ScreenLightResetListener(ScreenLight light) {
		this.light = light;
	}

	@Override
	public final void onClick(View view) {
		light.resetViews();
		light.turnOff();
	}
}
