package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Forwards each change of the fourth toggle to BaseLight, including changes made by setChecked.
 */
final class BaseLightFourthToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightFourthToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		BaseLight.setBatteryLevelEnabled(light, isChecked);
	}

}
