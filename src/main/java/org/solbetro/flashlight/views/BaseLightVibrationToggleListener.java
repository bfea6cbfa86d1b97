/*
 * Bound to one BaseLight at construction; each change hands that light and the new checked state
 * to the static BaseLight.setVibrationEnabled, whichever button fired.
 */
package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Forwards each change of the vibration toggle to BaseLight, including changes made by setChecked.
 */
final class BaseLightVibrationToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightVibrationToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		BaseLight.setVibrationEnabled(light, isChecked);
	}

}
