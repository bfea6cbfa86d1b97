/*
 * Animation callback that, when the animation ends, posts a ViewAnimationEndTask to its owner,
 * which defers panel removal to the owner's message queue; start and repeat are ignored.
 */
package org.solbetro.flashlight.views;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ViewAnimationListener implements AnimationListener {
	final BaseFlashlightView owner;
	
	ViewAnimationListener(BaseFlashlightView owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		owner.post(new ViewAnimationEndTask(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}
	
	@Override
	public final void onAnimationStart(Animation animation) {}
}
