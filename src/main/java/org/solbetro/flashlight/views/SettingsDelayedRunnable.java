package org.solbetro.flashlight.views;

/**
 * Runs the BaseFlashlightView step first and only then shows the panel.
 */
final class SettingsDelayedRunnable implements Runnable {

	final BaseFlashlightView settings;

	SettingsDelayedRunnable(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		BaseFlashlightView.clearAnimating(settings);
		settings.showPanel();
	}

}
