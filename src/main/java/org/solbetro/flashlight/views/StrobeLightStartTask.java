package org.solbetro.flashlight.views;

import org.solbetro.flashlight.misc.StateList;

final class StrobeLightStartTask implements Runnable {
	final StrobeLight light;
	
	StrobeLightStartTask(StrobeLight light) {
		this.light = light;
	}
	
	@Override
	public final void run() {
		// Does nothing once detaching; the torch toggle is unchecked before the screen states are
		// built and started.
		if (!light.detaching) {
			light.uncheckScreenToggle();
			StateList options = light.buildStates(true);
			light.startScreenStrobe(options);
		}
	}
}
