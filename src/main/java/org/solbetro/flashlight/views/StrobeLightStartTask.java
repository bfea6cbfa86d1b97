package org.solbetro.flashlight.views;

import org.solbetro.flashlight.misc.LightOptions;

final class StrobeLightStartTask implements Runnable {
	final StrobeLight light;
	
	StrobeLightStartTask(StrobeLight light) {
		this.light = light;
	}
	
	@Override
	public final void run() {
		// Does nothing once detaching; the layout is updated before the options are built and
		// applied.
		if (!light.detaching) {
			light.updatePanelLayout();
			LightOptions options = StrobeLight.buildOptions(light);
			StrobeLight.applyOptions(light, options);
		}
	}
}
