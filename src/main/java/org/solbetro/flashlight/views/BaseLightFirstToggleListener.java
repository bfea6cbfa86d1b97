package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Forwards each change of the first toggle to BaseLight, including changes made by setChecked.
 */
final class BaseLightFirstToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightFirstToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
									   final boolean isChecked) {
		BaseLight.setTimerEnabled(light, isChecked);
	}

}
