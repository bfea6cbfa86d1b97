package org.solbetro.flashlight.views;

import android.view.View;

/**
 * Reads floatingButton at click time, not when the listener was created.
 */
final class SettingsResetClickListener implements View.OnClickListener {

	final BaseFlashlightView settings;

	SettingsResetClickListener(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View v) {
		BaseFlashlightView.access$900(settings, settings.floatingButton);
	}

}
