/*
 * Listener for FadeView.fadeOut; at the end it posts a FadeHideTask, which hides the view unless a
 * fadeIn happened in between.
 */
package org.solbetro.flashlight.views.widgets;

import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
    final FadeView view;

    FadeOutListener(FadeView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.post(new FadeHideTask(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
