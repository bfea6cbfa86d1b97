package org.solbetro.flashlight.views;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class MorseCodeSeekListener implements OnSeekBarChangeListener {
	final MorseCode code;
	
	MorseCodeSeekListener(MorseCode code) {
		this.code = code;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Only the start of a drag hides the keyboard and unchecks the LED toggle; progress
		// changes and release do nothing.
		MorseCode.closeKeyboard(code, code.textInput);
		code.uncheckScreenToggle();
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
