/*
 * Runnable that turns the light on exactly when the current layout mode equals 2, and off
 * otherwise.
 */
package org.solbetro.flashlight.views;

final class ScreenLightTask implements Runnable {
	final ScreenLight light;
	
	ScreenLightTask(ScreenLight light) {
		this.light = light;
	}

	@Override
	public final void run() {
		ScreenLight.setLightOn(light, light.getCurrentLayoutMode() == 2);
	}
}
