/*
 * Check-change handler that wraps the new state in a posted MorseCodeCheckedTask, so the screen
 * toggle is handled after the current event finishes.
 */
package org.solbetro.flashlight.views;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class MorseCodeCheckedListener implements OnCheckedChangeListener {
	final MorseCode code;
	
	MorseCodeCheckedListener(MorseCode code) {
		this.code = code;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		code.post(new MorseCodeCheckedTask(this, checked));
	}
}
