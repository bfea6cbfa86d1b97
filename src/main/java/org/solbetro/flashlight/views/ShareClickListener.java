/*
 * Bound to one BaseFlashlightView, it opens that view's share dialog through the static
 * BaseFlashlightView.showShareDialog on every click.
 */
package org.solbetro.flashlight.views;

import android.view.View;

/**
 * Forwards any click to BaseFlashlightView, whichever view was clicked.
 */
final class ShareClickListener implements View.OnClickListener {

	final BaseFlashlightView settings;

	ShareClickListener(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View v) {
		BaseFlashlightView.showShareDialog(settings);
	}

}
