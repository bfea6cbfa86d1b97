package org.solbetro.flashlight.views;

import android.view.View;
import android.view.View.OnClickListener;

final class LEDLightClickListener implements OnClickListener {
	final LEDLight light;
	
	LEDLightClickListener(LEDLight light) {
		this.light = light;
	}

	@Override
	public final void onClick(View view) {
		// Each click steps the level button to its next level.
		LEDLight.cycleLevel(light);
	}
}
