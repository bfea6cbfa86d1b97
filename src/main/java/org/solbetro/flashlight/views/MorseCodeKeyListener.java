/*
 * Key handler that turns the center key and Enter into a press-and-hold. The first down event
 * starts MorseCode's hold, and the up event stops it.
 */
package org.solbetro.flashlight.views;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

final class MorseCodeKeyListener implements OnKeyListener {
	final MorseCode code;
	
	MorseCodeKeyListener(MorseCode code) {
		this.code = code;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		switch (keyEvent.getAction()) {
		case KeyEvent.ACTION_DOWN:
			// Auto-repeat downs are ignored, so holding the key starts the hold only once.
			if (keyEvent.getRepeatCount() == 0) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					MorseCode.startHold(code);
					break;
				}
			}
			break;
		case KeyEvent.ACTION_UP:
			// Only the select keys release; other keys go on to the view and the activity.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				MorseCode.stopHold(code);
				return true;
			default:
				return false;
			}
		}
		
		// Downs, including repeats, and any other actions report handled only for the two select
		// keys.
		return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
	}
}
