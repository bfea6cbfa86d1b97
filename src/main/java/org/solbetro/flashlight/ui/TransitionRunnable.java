/*
 * Runs one animated view swap for ViewManagerNew. Over 150 ms the incoming layout slides in by a
 * scaled distance while the old view slides out, either downward with a fade-in or upward with a
 * fade-out. If the new view is dismissible and an enabled interstitial exists, a loaded ad is
 * shown at once. Otherwise a full-screen progress overlay is added and the ad is loaded. The
 * layout and both views are stored on the owner, so TransitionListener or the owner's ad callbacks
 * can later pass them to finishTransition.
 */
package org.solbetro.flashlight.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.RelativeLayout;

import com.devuni.ads.Interstitial;
import com.devuni.helper.DisplayHelper;
import org.solbetro.flashlight.views.BaseFlashlightView;

final class TransitionRunnable implements Runnable {
    final BaseFlashlightView newView;
    final BaseFlashlightView oldView;
    /**
     * True when swapViews got transition 1; it selects which of the two slide directions run
     * plays.
     */
    final boolean slideDown;
    final ViewManagerNew owner;
    final RelativeLayout layout;

    TransitionRunnable(ViewManagerNew owner, BaseFlashlightView newView, BaseFlashlightView oldView, boolean slideDown, RelativeLayout layout) {
        this.owner = owner;
        this.newView = newView;
        this.oldView = oldView;
        this.slideDown = slideDown;
        this.layout = layout;
    }

    @Override
    public final void run() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(150L);
        // Slide distance: 45 passed through the owner's scaler, used as the offset for every
        // translationY animator below.
        int n = this.owner.getScaler().scale(45);
        // Both hardware layers are released again in finishTransition.
        DisplayHelper.enableHardwareLayer(newView);
        DisplayHelper.enableHardwareLayer(oldView);
        Interstitial interstitial = this.owner.getInterstitial();
        // The layout that slides in: the new view, unless the loading overlay replaces it below.
        RelativeLayout relativeLayout = this.newView;
        if (this.newView.isDismissible() && interstitial != null && interstitial.isEnabled()) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                this.owner.overlay = new RelativeLayout(this.owner.getContext());
                this.owner.overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                DisplayHelper.setBackground(this.owner.overlay, this.newView.createBackground());
                this.owner.addView(this.owner.overlay);
                this.owner.showProgress(this.owner.overlay);
                interstitial.load();
                // If overlayActive is already true the new view is animated. Otherwise the overlay
                // slides in over it, ads are paused, and pendingHide makes finishTransition call
                // setAdPosition(0).
                if (this.owner.overlayActive) {
                    relativeLayout = this.newView;
                } else {
                    relativeLayout = this.owner.overlay;
                    this.owner.pauseAds();
                    this.owner.pendingHide = true;
                }
            }
        }
        // Down: the incoming layout fades in while moving from -n to 0 and the old view moves to
        // n. Up: the old view fades out while moving to -n and the incoming layout rises from n to
        // 0.
        if (this.slideDown) {
            set.playTogether(ObjectAnimator.ofFloat(relativeLayout, "alpha", 0.0f, 1.0f), ObjectAnimator.ofFloat(relativeLayout, "translationY", -n, 0.0f), ObjectAnimator.ofFloat(this.oldView, "translationY", 0.0f, n));
        } else {
            set.playTogether(ObjectAnimator.ofFloat(this.oldView, "alpha", 1.0f, 0.0f), ObjectAnimator.ofFloat(this.oldView, "translationY", 0.0f, -n), ObjectAnimator.ofFloat(relativeLayout, "translationY", n, 0.0f));
        }
        set.addListener(new TransitionListener(this, interstitial));
        // These fields hand the swap over to TransitionListener and to the owner's ad callbacks.
        this.owner.animating = true;
        this.owner.activeLayout = this.layout;
        this.owner.newView = this.newView;
        this.owner.oldView = this.oldView;
        set.start();
    }
}
