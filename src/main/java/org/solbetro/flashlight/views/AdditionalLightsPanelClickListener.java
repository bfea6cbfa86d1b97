/*
 * Handles clicks on the panel's OK button by asking the AdditionalLights view to close its
 * overlay, and does nothing when no view was given.
 */
package org.solbetro.flashlight.views;

import android.view.View;

final class AdditionalLightsPanelClickListener implements View.OnClickListener {

	final AdditionalLightsPanel hintView;
	final AdditionalLights view;

	AdditionalLightsPanelClickListener(final AdditionalLightsPanel hintView, final AdditionalLights view) {
		this.hintView = hintView;
		this.view = view;
	}

	@Override
	public final void onClick(final View v) {
		if (view != null)
			view.closeOverlay();
	}

}
