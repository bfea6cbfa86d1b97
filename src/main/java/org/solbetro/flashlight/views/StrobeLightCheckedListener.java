/*
 * Check-change handler that posts the new state as a StrobeLightCheckedTask, so the torch strobe
 * is set after the current event completes.
 */
package org.solbetro.flashlight.views;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class StrobeLightCheckedListener implements OnCheckedChangeListener {
	final StrobeLight light;
	
	StrobeLightCheckedListener(StrobeLight light) {
		this.light = light;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		light.post(new StrobeLightCheckedTask(this, checked));
	}
}
