/*
 * Runnable that switches the LED light state off through LEDLight.applyLightState with false.
 */
package org.solbetro.flashlight.views;

final class LEDLightDisableTask implements Runnable {
	final LEDLight light;
	
	LEDLightDisableTask(LEDLight light) {
		this.light = light;
	}

	@Override
	public final void run() {
		LEDLight.applyLightState(light, false);
	}
}
