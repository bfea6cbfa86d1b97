/*
 * Touch handler that keeps the Morse hold running while a finger is down: down starts it, and up
 * or cancel stops it.
 */
package org.solbetro.flashlight.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class MorseCodeTouchListener implements OnTouchListener {
	final MorseCode code;
	
	MorseCodeTouchListener(MorseCode code) {
		this.code = code;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			MorseCode.startHold(code);
			break;
		// Cancel also stops the hold, so a gesture taken over by a parent view does not leave the
		// hold running.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			MorseCode.stopHold(code);
			break;
		}
		
		// Always returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
