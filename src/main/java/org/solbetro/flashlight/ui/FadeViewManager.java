/*
 * Swaps views by cross-fading through a black backdrop, and can show an interstitial ad while the
 * screen is covered. swapViews adds the hidden new view and fades the backdrop in. The first
 * onAnimationEnd exchanges the views under it, then either requests the ad or starts the fade-out.
 * Ad callbacks and resume continue that flow, and the second onAnimationEnd removes the old view
 * and backdrop and clears the per-swap fields.
 */
package org.solbetro.flashlight.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.devuni.ads.Interstitial;
import org.solbetro.flashlight.views.BaseFlashlightView;

public final class FadeViewManager extends OverlayHost implements Animation.AnimationListener {
    /**
     * Built once in initialize and reused by every animated swap, so initialize must run before
     * swapViews; it is added for each swap and removed when the fade-out ends.
     */
    View backdrop;
    private BaseFlashlightView incoming;
    private BaseFlashlightView outgoing;
    private RelativeLayout container;
    /**
     * False during the fade-in and true during the fade-out, so onAnimationEnd knows which half
     * has just finished.
     */
    private boolean fadingOut;
    /**
     * Set when the ad request came while the host was paused; resume consumes it and calls
     * isAdReady then.
     */
    private boolean pendingStart;
    /**
     * Set when ads were paused to load the interstitial mid-swap; startFadeOut then calls
     * setAdPosition(0) and clears it.
     */
    private boolean pendingSwap;

    public FadeViewManager(Activity activity, boolean primary) {
        super(activity, primary);
    }

    /**
     * Calls isAdReady at once if the host is resumed, otherwise defers the call to resume through
     * pendingStart.
     */
    private void showAdWhenResumed() {
        if (this.isResumed()) {
            this.isAdReady();
        } else {
            this.pendingStart = true;
        }
    }

    /**
     * Fades the backdrop from opaque to transparent over 200 ms, keeping the final state; this
     * object receives its end as the second half of the swap.
     */
    private void startFadeOut() {
        if (this.pendingSwap) {
            this.setAdPosition(0);
        }
        this.pendingSwap = false;
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200L);
        animation.setAnimationListener(this);
        animation.setFillAfter(true);
        this.incoming.post(new FadeStartRunnable(this, animation));
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        this.showAdWhenResumed();
    }

    /**
     * A failed load must still end the swap: the progress goes away and the backdrop fades out,
     * otherwise the black backdrop would stay over the new view.
     */
    @Override
    public final void onAdFailed() {
        super.onAdFailed();
        this.removeProgress();
        this.startFadeOut();
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
        this.removeProgress();
    }

    /**
     * Closing the ad resumes the swap with the fade-out.
     */
    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        this.startFadeOut();
    }

    @Override
    public final void initialize() {
        super.initialize();
        this.backdrop = new View(this.getContext());
        this.backdrop.setBackgroundColor(Color.BLACK);
        this.backdrop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // It stays INVISIBLE and is seen only through the alpha animations started on it.
        this.backdrop.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // First end: the backdrop is fully opaque, so the views are exchanged underneath it
        // without a visible jump.
        if (!this.fadingOut) {
            this.fadingOut = true;
            this.outgoing.setVisibility(View.INVISIBLE);
            this.incoming.setVisibility(View.VISIBLE);
            Interstitial interstitial = this.getInterstitial();
            // An ad is tried only when the incoming view is dismissible and an enabled
            // interstitial exists; otherwise the fade-out starts at once.
            if (this.incoming.isDismissible() && interstitial != null && interstitial.isEnabled()) {
                if (interstitial.isLoaded()) {
                    this.showAdWhenResumed();
                } else {
                    // Not loaded yet: shows progress, pauses ads, and flags the position reset for
                    // startFadeOut.
                    this.showProgress(null);
                    this.pauseAds();
                    this.pendingSwap = true;
                    interstitial.load();
                }
            } else {
                this.startFadeOut();
            }
        } else {
            // Second end: the swap is done, so the old view and the backdrop leave the container
            // and the references are dropped until the next swap.
            this.container.removeView(this.outgoing);
            this.container.removeView(this.backdrop);
            this.onViewSwapped(this.incoming, this.outgoing);
            this.incoming = null;
            this.outgoing = null;
            this.container = null;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void resume() {
        super.resume();
        // Runs the isAdReady call that showAdWhenResumed deferred while the host was paused.
        if (this.pendingStart) {
            this.pendingStart = false;
            this.isAdReady();
        }
    }

    @Override
    protected final void swapViews(RelativeLayout relativeLayout, BaseFlashlightView newView, BaseFlashlightView oldView, int transition, int actionType, String parentName, Object state) {
        // With no old view, or with transition 0, the base swap runs without any fade.
        if (oldView == null || transition == 0) {
            super.swapViews(relativeLayout, newView, oldView, transition, actionType, parentName, state);
        } else {
            this.incoming = newView;
            this.outgoing = oldView;
            this.container = relativeLayout;
            this.container.addView(this.incoming);
            this.incoming.setVisibility(View.INVISIBLE);
            // The old view is raised so the hidden incoming view stays under it; the backdrop is
            // added afterwards and so sits on top of both.
            oldView.bringToFront();
            configureView(newView, oldView, actionType, parentName, state);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200L);
            animation.setAnimationListener(this);
            animation.setFillAfter(true);
            // Reset so that the next onAnimationEnd is read as the end of the fade-in.
            this.fadingOut = false;
            this.container.addView(this.backdrop);
            this.backdrop.startAnimation(animation);
        }
    }
}
