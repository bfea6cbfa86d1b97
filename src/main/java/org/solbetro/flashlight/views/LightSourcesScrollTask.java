/*
 * Runnable that scrolls the sources scroll view vertically to a stored offset, and does nothing
 * when that view is null.
 */
package org.solbetro.flashlight.views;

final class LightSourcesScrollTask implements Runnable {
	final LightSources sources;
	final int scrollY;
	
	LightSourcesScrollTask(LightSources sources, int scrollY) {
		this.sources = sources;
		this.scrollY = scrollY;
	}

	@Override
	public final void run() {
		if (sources.scrollView != null) {
			sources.scrollView.scrollTo(0, scrollY);
		}
	}
}
