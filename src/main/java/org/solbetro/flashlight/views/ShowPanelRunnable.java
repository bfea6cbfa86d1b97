/*
 * Bound to one BaseFlashlightView, it clears that view's animating state through the static helper
 * and then calls showPanel on it.
 */
package org.solbetro.flashlight.views;

/**
 * Runs the BaseFlashlightView step first and only then shows the panel.
 */
final class ShowPanelRunnable implements Runnable {

	final BaseFlashlightView settings;

	ShowPanelRunnable(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void run() {
		BaseFlashlightView.clearAnimating(settings);
		settings.showPanel();
	}

}
