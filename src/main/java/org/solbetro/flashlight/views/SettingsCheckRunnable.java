package org.solbetro.flashlight.views;

/**
 * Does its work only while the settings view is active; otherwise the posted run does nothing.
 */
final class SettingsCheckRunnable implements Runnable {

	final BaseFlashlightView settings;

	SettingsCheckRunnable(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		if (settings.isActive())
			BaseFlashlightView.dispatchUpdateTopBar(settings);
	}

}
