/*
 * Listener for BrightnessLabel's slide-in; when the animation ends it sets ready, and from then on
 * onDragged turns movement into brightness changes.
 */
package org.solbetro.flashlight.views.widgets;

import android.view.animation.Animation;

final class BrightnessSlideListener implements Animation.AnimationListener {
    final BrightnessLabel label;

    BrightnessSlideListener(BrightnessLabel label) {
        this.label = label;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        label.ready = true;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
