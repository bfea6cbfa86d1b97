package org.solbetro.flashlight.views;

import android.view.View;

/**
 * Forwards any click to BaseFlashlightView, whichever view was clicked.
 */
final class SettingsOnClickListener implements View.OnClickListener {

	final BaseFlashlightView settings;

	SettingsOnClickListener(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View v) {
		BaseFlashlightView.showShareDialog(settings);
	}

}
