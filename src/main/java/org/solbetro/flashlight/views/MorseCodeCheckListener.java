package org.solbetro.flashlight.views;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class MorseCodeCheckListener implements OnCheckedChangeListener {
	final MorseCode code;
	
	MorseCodeCheckListener(MorseCode code) {
		this.code = code;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// Hides the keyboard and unchecks the LED toggle; the new checked value is not read.
		MorseCode.closeKeyboard(code, code.textInput);
		code.uncheckScreenToggle();
	}
}
