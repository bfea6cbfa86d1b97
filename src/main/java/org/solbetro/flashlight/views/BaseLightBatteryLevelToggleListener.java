/*
 * Holds the BaseLight it was built with and passes only the new checked state to the static
 * BaseLight.setBatteryLevelEnabled; the button that changed is not used.
 */
package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Forwards each change of the battery level toggle to BaseLight, including changes made by setChecked.
 */
final class BaseLightBatteryLevelToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightBatteryLevelToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		BaseLight.setBatteryLevelEnabled(light, isChecked);
	}

}
