/*
 * Listens to FadeRunnable's alpha animation and, when it ends with an end action set, posts a
 * FadeEndRunnable to the view rather than running the action inside the callback.
 */
package org.solbetro.flashlight.compat;

import android.view.animation.Animation;

final class FadeListener implements Animation.AnimationListener {

    final FadeRunnable fade;

    FadeListener(FadeRunnable fade) {
        this.fade = fade;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (fade.endAction != null)
            fade.view.post(new FadeEndRunnable(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
