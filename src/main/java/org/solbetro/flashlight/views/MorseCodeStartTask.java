package org.solbetro.flashlight.views;

import org.solbetro.flashlight.misc.LightOptions;

final class MorseCodeStartTask implements Runnable {
	final MorseCode code;
	
	MorseCodeStartTask(MorseCode code) {
		this.code = code;
	}
	
	@Override
	public final void run() {
		// Does nothing once detached; the layout is updated before the options are built and sent.
		if (!code.detached) {
			code.updatePanelLayout();
			LightOptions options = MorseCode.buildOptions(code);
			MorseCode.sendOptions(code, options);
		}
	}
}
