package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Forwards each change of the third toggle to BaseLight, including changes made by setChecked.
 */
final class BaseLightThirdToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightThirdToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		BaseLight.setVibrationEnabled(light, isChecked);
	}

}
