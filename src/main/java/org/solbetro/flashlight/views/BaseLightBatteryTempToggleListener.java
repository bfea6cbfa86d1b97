/*
 * Holds the BaseLight it was built with and passes only the new checked state to the static
 * BaseLight.setBatteryTempEnabled; the button that changed is not used.
 */
package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Forwards each change of the battery temperature toggle to BaseLight, including changes made by setChecked.
 */
final class BaseLightBatteryTempToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightBatteryTempToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		BaseLight.setBatteryTempEnabled(light, isChecked);
	}

}
