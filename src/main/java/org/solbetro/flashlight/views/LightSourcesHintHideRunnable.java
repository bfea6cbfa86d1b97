/*
 * When run, resets the slide state of the hint's active button, and does nothing if the hint has
 * already dropped that button.
 */
package org.solbetro.flashlight.views;

final class LightSourcesHintHideRunnable implements Runnable {

	final LightSourcesHint hint;

	LightSourcesHintHideRunnable(final LightSourcesHint hint) {
		this.hint = hint;
	}

	@Override
	public final void run() {
		if (hint.lightsButton != null)
			hint.lightsButton.resetSlideState(true, false);
	}

}
