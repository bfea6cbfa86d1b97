package org.solbetro.flashlight.views;

import android.view.View;
import android.view.View.OnClickListener;

final class ScreenLightClickListener implements OnClickListener {
	final ScreenLight light;
	
	ScreenLightClickListener(ScreenLight light) {
		this.light = light;
	}
	
	@Override
	public final void onClick(View view) {
		// Each click steps the brightness button to its next level.
		light.cycleBrightness();
	}
}
