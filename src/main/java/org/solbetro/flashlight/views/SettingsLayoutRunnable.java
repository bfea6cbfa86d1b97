package org.solbetro.flashlight.views;

import android.widget.RelativeLayout;

/**
 * Hands the layout captured at construction to BaseFlashlightView when run.
 */
final class SettingsLayoutRunnable implements Runnable {

	final BaseFlashlightView settings;
	final RelativeLayout layout;

	SettingsLayoutRunnable(final BaseFlashlightView settings,
						   final RelativeLayout layout) {
		this.settings = settings;
		this.layout = layout;
	}

	@Override
	public final void run() {
		BaseFlashlightView.dispatchRemoveLayout(settings, layout);
	}

}
