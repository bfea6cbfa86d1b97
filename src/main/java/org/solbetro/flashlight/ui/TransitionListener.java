/*
 * Animation listener that ends a ViewManagerNew slide transition. It finishes the swap at once, or
 * leaves it for the interstitial callbacks while a loading overlay is still showing.
 */
package org.solbetro.flashlight.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.devuni.ads.Interstitial;

final class TransitionListener extends AnimatorListenerAdapter {
    final Interstitial ad;
    final TransitionRunnable owner;

    TransitionListener(TransitionRunnable ownerTransition, Interstitial ad) {
        this.owner = ownerTransition;
        this.ad = ad;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Cleared first so that later onAdFailed and onAdLoaded calls on the owner are no longer
        // blocked by the animation.
        this.owner.owner.animating = false;
        // Finishes now if removeProgress already ran, since that sets overlayActive, or if no
        // loading overlay was made. Otherwise onAdClosed or onAdFailed ends the swap later.
        if (this.owner.owner.overlayActive || (this.owner.owner.overlay == null)) {
            this.owner.owner.finishTransition(this.owner.layout, this.owner.newView, this.owner.oldView);
        } else {
            // The overlay stays until the interstitial is done; show it on resume if paused now.
            if (this.owner.owner.overlay != null && !this.owner.owner.isResumed()) {
                this.owner.owner.pendingShow = true;
            }
        }
    }
}
