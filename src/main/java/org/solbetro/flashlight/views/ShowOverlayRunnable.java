/*
 * Holds one BaseFlashlightView and checks isInitialized when it runs, so a run that arrives before
 * set-up is dropped, not retried.
 */
package org.solbetro.flashlight.views;

/**
 * Does its work only once the view is initialized; before that the run does nothing.
 */
final class ShowOverlayRunnable implements Runnable {

	final BaseFlashlightView settings;

	ShowOverlayRunnable(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		if (settings.isInitialized())
			BaseFlashlightView.dispatchShowOverlay(settings);
	}

}
