/*
 * Click listener that ignores the clicked view and passes the owning view, together with its
 * current floatingButton, to the static BaseFlashlightView.dispatchPressState.
 */
package org.solbetro.flashlight.views;

import android.view.View;

/**
 * Reads floatingButton at click time, not when the listener was created.
 */
final class MenuButtonClickListener implements View.OnClickListener {

	final BaseFlashlightView settings;

	MenuButtonClickListener(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View v) {
		BaseFlashlightView.dispatchPressState(settings, settings.floatingButton);
	}

}
