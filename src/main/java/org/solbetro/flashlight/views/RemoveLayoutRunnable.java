/*
 * Posted runnable that pairs a BaseFlashlightView with one RelativeLayout; because the layout is
 * captured when the runnable is created, a run refers to that layout, not whatever the view holds
 * at run time.
 */
package org.solbetro.flashlight.views;

import android.widget.RelativeLayout;

/**
 * Hands the layout captured at construction to BaseFlashlightView when run.
 */
final class RemoveLayoutRunnable implements Runnable {

	final BaseFlashlightView settings;
	final RelativeLayout layout;

	RemoveLayoutRunnable(final BaseFlashlightView settings,
						   final RelativeLayout layout) {
		this.settings = settings;
		this.layout = layout;
	}

	@Override
	public final void run() {
		BaseFlashlightView.dispatchRemoveLayout(settings, layout);
	}

}
