/*
 * Bound to one BaseLight at construction; each change hands that light and the new checked state
 * to the static BaseLight.setDefault, whichever button fired.
 */
package org.solbetro.flashlight.views;

import android.widget.CompoundButton;

/**
 * Forwards each change of the start-on-open toggle to BaseLight, including changes made by setChecked.
 */
final class BaseLightDefaultToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final BaseLight light;

	BaseLightDefaultToggleListener(final BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		BaseLight.setDefault(light, isChecked);
	}

}
