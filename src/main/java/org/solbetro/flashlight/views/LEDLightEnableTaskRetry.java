package org.solbetro.flashlight.views;

/**
 * Same action as LEDLightEnableTask: switches the LED on when run.
 */
final class LEDLightEnableTaskRetry implements Runnable {
	final LEDLight light;
	
	LEDLightEnableTaskRetry(LEDLight light) {
		this.light = light;
	}

	@Override
	public final void run() {
		LEDLight.applyLightState(light, true);
	}
}
