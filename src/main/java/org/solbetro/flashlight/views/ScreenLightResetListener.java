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
		// A tap on the white overlay brings the controls back and arms the fade again.
		light.resetViews();
		light.dispatchShowChanged(false);
	}
}
