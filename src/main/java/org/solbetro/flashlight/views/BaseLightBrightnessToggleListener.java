/*
 * Keeps one BaseLight and calls its instance method setBrightnessControlShown with the new state;
 * unlike the other toggles, it does not go through a static BaseLight helper.
 */
package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Passes the checked state to setBrightnessControlShown, including changes made by setChecked.
 */
final class BaseLightBrightnessToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightBrightnessToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		light.setBrightnessControlShown(isChecked);
	}

}
