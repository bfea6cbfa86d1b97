/*
 * Title and link are fixed at construction and passed unchanged, together with the owning
 * BaseFlashlightView, to the static showShareChooser on every click, whichever view was clicked.
 */
package org.solbetro.flashlight.views;

import android.view.View;

/**
 * Keeps two strings and hands both to BaseFlashlightView on click; their meaning is defined there.
 */
final class ShareLinkClickListener implements View.OnClickListener {

	final BaseFlashlightView settings;
	final String title, link;

	ShareLinkClickListener(final BaseFlashlightView settings, final String title, final String link) {
		this.settings = settings;
		this.title = title;
		this.link = link;
	}

	@Override
	public final void onClick(final View v) {
		BaseFlashlightView.showShareChooser(settings, title, link);
	}

}
