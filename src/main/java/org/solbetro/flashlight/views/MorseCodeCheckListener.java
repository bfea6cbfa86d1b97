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
		// Re-checks the current text before relayout; the new checked value is not read.
		MorseCode.checkText(code, code.textInput);
		code.updatePanelLayout();
	}
}
