package org.solbetro.flashlight.views;

import org.solbetro.flashlight.misc.StateList;

final class MorseCodeStartTask implements Runnable {
	final MorseCode code;
	
	MorseCodeStartTask(MorseCode code) {
		this.code = code;
	}
	
	@Override
	public final void run() {
		// Does nothing once detached; the LED toggle is unchecked before the screen states are built
		// and started.
		if (!code.detached) {
			code.uncheckScreenToggle();
			StateList options = MorseCode.createScreenSequence(code);
			MorseCode.startScreenSignal(code, options);
		}
	}
}
