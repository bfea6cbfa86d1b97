package org.solbetro.flashlight.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.widget.RelativeLayout;

import com.devuni.helper.DisplayHelper;
import org.solbetro.flashlight.views.BaseFlashlightView;

/**
 * Swaps views with a slide using property animators, and may hold an interstitial ad between the
 * old and new view before the swap completes.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewManagerNew extends OverlayHost {
    /**
     * Non-null only while a progress cover waits for an interstitial; finishTransition removes it
     * and clears the field.
     */
    RelativeLayout overlay;
    RelativeLayout activeLayout;
    BaseFlashlightView frontView;
    BaseFlashlightView backView;
    /**
     * True from animation start until the end listener runs; while it is set, ad callbacks leave
     * finishing to that listener.
     */
    boolean animating;
    boolean pendingHide;
    boolean pendingShow;
    boolean overlayActive;

    public ViewManagerNew(Activity activity, boolean b) {
        super(activity, b);
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        // While the animation runs, the end listener decides, so acting here could finish the swap
        // twice.
        if (!this.animating) {
            if (this.isResumed()) {
                this.isAdReady();
            }
            else {
                // Not resumed yet, so resume() calls isAdReady later.
                this.pendingShow = true;
            }
        }
    }

    @Override
    public final void onAdFailed() {
        super.onAdFailed();
        this.removeProgress();
        if (!this.animating) {
            // A failed load ends the swap at once unless the animation is still running.
            this.finishTransition(this.activeLayout, this.frontView, this.backView);
        }
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
        this.removeProgress();
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
        this.finishTransition(this.activeLayout, this.frontView, this.backView);
    }

    @Override
    protected final void swapViews(RelativeLayout relativeLayout, BaseFlashlightView baseFlashlightView, BaseFlashlightView baseFlashlightView2, int n, int n2, String s, Object state) {
        // With no old view or transition 0, the base class swaps instantly.
        if (baseFlashlightView2 == null || n == 0) {
            super.swapViews(relativeLayout, baseFlashlightView, baseFlashlightView2, n, n2, s, state);
            return;
        }
        final boolean b = n == 1;
        if (b) {
            // Transition 1 adds the new view on top, fully transparent, and fades it in; otherwise
            // it goes in at index 0 beneath the old view.
            baseFlashlightView.setAlpha(0.0f);
            relativeLayout.addView(baseFlashlightView);
        }
        else {
            relativeLayout.addView(baseFlashlightView, 0);
        }
        this.configureView(baseFlashlightView, baseFlashlightView2, n2, s, state);
        // Posted so the animation starts on a later queue pass, after the view has been added.
        this.post(new TransitionRunnable(this, baseFlashlightView, baseFlashlightView2, b, relativeLayout));
    }

    /**
     * Ends a transition from the animation end or an ad callback: restores the removed view's
     * alpha and offset, clears all transition state, then reports the swap.
     */
    final void finishTransition(RelativeLayout relativeLayout, BaseFlashlightView baseFlashlightView, BaseFlashlightView baseFlashlightView2) {
        DisplayHelper.releaseLayer(baseFlashlightView);
        DisplayHelper.releaseLayer(baseFlashlightView2);
        if (this.overlay != null) {
            this.removeProgress();
            // Must follow removeProgress, which sets overlayActive to true.
            this.overlayActive = false;
            this.removeView(this.overlay);
            this.overlay = null;
        }
        relativeLayout.removeView(baseFlashlightView2);
        baseFlashlightView2.setAlpha(1.0f);
        baseFlashlightView2.setTranslationY(0.0f);
        this.activeLayout = null;
        this.frontView = null;
        this.backView = null;
        this.animating = false;
        this.pendingShow = false;
        // Set when ads were paused for an interstitial load; the position is reset only once.
        if (this.pendingHide) {
            this.setAdPosition(0);
            this.pendingHide = false;
        }
        this.onViewSwapped(baseFlashlightView, baseFlashlightView2);
    }

    @Override
    protected final void removeProgress() {
        super.removeProgress();
        this.overlayActive = true;
    }

    @Override
    public final void resume() {
        super.resume();
        // Runs the show deferred by an ad that loaded while paused.
        if (this.pendingShow) {
            this.pendingShow = false;
            this.isAdReady();
        }
    }
}
