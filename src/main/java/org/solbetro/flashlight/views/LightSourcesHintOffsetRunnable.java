/*
 * When run, moves the hint's active button by the slide offset. The offset is negated in LTR and
 * kept in RTL, truncated to int, and paired with a vertical offset of zero.
 */
package org.solbetro.flashlight.views;

final class LightSourcesHintOffsetRunnable implements Runnable {

	final LightSourcesHint hint;
	final float offsetX, offsetY;

	LightSourcesHintOffsetRunnable(final LightSourcesHint hint, final float offsetX) {
		this.hint = hint;
		this.offsetX = offsetX;
		offsetY = 0;
	}

	@Override
	public final void run() {
		if (hint.lightsButton != null)
			hint.lightsButton.setSlideOffset(
					(int) (hint.reversed
							? offsetX
							: offsetX * -1), (int) offsetY, false);
	}

}
