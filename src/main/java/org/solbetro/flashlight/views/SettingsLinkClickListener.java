package org.solbetro.flashlight.views;

import android.view.View;

/**
 * Keeps two strings and hands both to BaseFlashlightView on click; their meaning is defined there.
 */
final class SettingsLinkClickListener implements View.OnClickListener {

	final BaseFlashlightView settings;
	final String first, second;

	SettingsLinkClickListener(final BaseFlashlightView settings, final String first, final String second) {
		this.settings = settings;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick(final View v) {
		BaseFlashlightView.showShareChooser(settings, first, second);
	}

}
