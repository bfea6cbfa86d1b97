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
		// Only the start of a drag triggers a text check and relayout; progress changes and
		// release do nothing.
		MorseCode.checkText(code, code.textInput);
		code.updatePanelLayout();
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
