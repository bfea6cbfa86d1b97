/*
 * Runnable that switches the LED light state on through LEDLight.applyLightState with true.
 */
package org.solbetro.flashlight.views;

final class LEDLightEnableTask implements Runnable {
	final LEDLight light;
	
	LEDLightEnableTask(LEDLight light) {
		this.light = light;
	}

	@Override
	public final void run() {
		LEDLight.applyLightState(light, true);
	}
}
