/*
 * Holds one BaseFlashlightView and checks isActive when it runs, not when it is posted, so a run
 * that arrives after deactivation skips dispatchUpdateTopBar.
 */
package org.solbetro.flashlight.views;

/**
 * Does its work only while the view is active; otherwise the posted run does nothing.
 */
final class TopBarUpdateRunnable implements Runnable {

	final BaseFlashlightView settings;

	TopBarUpdateRunnable(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		if (settings.isActive())
			BaseFlashlightView.dispatchUpdateTopBar(settings);
	}

}
