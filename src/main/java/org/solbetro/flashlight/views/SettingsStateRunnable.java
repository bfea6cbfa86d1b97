package org.solbetro.flashlight.views;

/**
 * Does its work only once the settings view is initialized; before that the run does nothing.
 */
final class SettingsStateRunnable implements Runnable {

	final BaseFlashlightView settings;

	SettingsStateRunnable(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		if (settings.isInitialized())
			BaseFlashlightView.dispatchShowOverlay(settings);
	}

}
