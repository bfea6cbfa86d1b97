/*
 * Posted step that swaps the light layer for the overlay and enters immersive mode. It does this
 * only while the power button exists and the light is still on.
 */
package org.solbetro.flashlight.views;

final class ScreenLightAnimationTask implements Runnable {
	final ScreenLightAnimationListener listener;
	
	ScreenLightAnimationTask(ScreenLightAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if ((listener.light.powerButton != null) && (listener.light.lightOn)) {
			listener.light.container.removeView(listener.light.lightLayer);
			listener.light.container.addView(listener.light.overlay);
			listener.light.screenController.setImmersiveMode(listener.light);
		}
	}
}
