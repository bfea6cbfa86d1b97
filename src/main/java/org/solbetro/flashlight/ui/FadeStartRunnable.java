/*
 * Runnable that starts a given alpha animation on FadeViewManager's backdrop view; startFadeOut
 * posts it through the incoming view's message queue.
 */
package org.solbetro.flashlight.ui;

import android.view.animation.AlphaAnimation;

final class FadeStartRunnable implements Runnable {
    final AlphaAnimation animation;
    final FadeViewManager owner;

    FadeStartRunnable(FadeViewManager ownerHost, AlphaAnimation alphaAnimation) {
        this.owner = ownerHost;
        this.animation = alphaAnimation;
    }

    @Override
    public final void run() {
        this.owner.backdrop.startAnimation(this.animation);
    }
}
