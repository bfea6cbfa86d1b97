/*
 * Animation callback that, when the animation ends, posts a ScreenLightAnimationTask to the
 * ScreenLight instead of changing views inside the callback; start and repeat do nothing.
 */
package org.solbetro.flashlight.views;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ScreenLightAnimationListener implements AnimationListener {
	final ScreenLight light;
	
	ScreenLightAnimationListener(ScreenLight light) {
		this.light = light;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		light.post(new ScreenLightAnimationTask(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
}
