/*
 * Handles the hint's OK button by closing the overlay through LightSources; if LightSources is
 * null, the click does nothing.
 */
package org.solbetro.flashlight.views;

import android.view.View;

final class LightSourcesHintClickListener implements View.OnClickListener {

	final LightSourcesHint hint;
	final LightSources lightSources;

	LightSourcesHintClickListener(final LightSourcesHint hint, final LightSources lightSources) {
		this.hint = hint;
		this.lightSources = lightSources;
	}

	@Override
	public final void onClick(final View v) {
		if (lightSources != null) {
			lightSources.closeOverlay();
		}
	}

}
