package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Passes the checked state to onHoldChanged, including changes made by setChecked.
 */
final class BaseLightDirectToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightDirectToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		light.onHoldChanged(isChecked);
	}

}
