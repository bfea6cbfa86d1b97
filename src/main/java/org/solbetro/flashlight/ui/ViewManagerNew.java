/*
 * Swaps views with a short slide, and can hold the swap behind a full-screen progress overlay
 * until an interstitial ad is done. swapViews adds the new view and posts a TransitionRunnable.
 * The ad callbacks, TransitionListener and resume then share the fields below to decide whether to
 * call isAdReady now or later, or to end the swap through finishTransition, which removes the old
 * view and resets this state.
 */
package org.solbetro.flashlight.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.widget.RelativeLayout;

import com.devuni.helper.DisplayHelper;
import org.solbetro.flashlight.views.BaseFlashlightView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewManagerNew extends OverlayHost {
    /**
     * Full-screen progress overlay shown while an interstitial loads; null when there is none.
     */
    RelativeLayout overlay;
    /**
     * Layout and views of the swap in progress, kept so that ad callbacks can finish it; null
     * between swaps.
     */
    RelativeLayout activeLayout;
    BaseFlashlightView newView;
    BaseFlashlightView oldView;
    /**
     * True while the slide runs; during that time onAdLoaded and onAdFailed leave the swap alone.
     */
    boolean animating;
    /**
     * Set when ads were paused for the overlay; finishTransition then calls setAdPosition(0) and
     * clears it.
     */
    boolean pendingHide;
    /**
     * A deferred isAdReady request, consumed by resume and cleared by finishTransition.
     */
    boolean pendingShow;
    /**
     * Set true by every removeProgress call and false when finishTransition drops the overlay.
     */
    boolean overlayActive;

    public ViewManagerNew(Activity activity, boolean primary) {
        super(activity, primary);
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        // A load that completes while the slide is still running triggers nothing here.
        if (!this.animating) {
            if (this.isResumed()) {
                this.isAdReady();
            }
            else {
                this.pendingShow = true;
            }
        }
    }

    @Override
    public final void onAdFailed() {
        super.onAdFailed();
        this.removeProgress();
        // If the slide is still running, TransitionListener finishes the swap instead, since
        // removeProgress has just set overlayActive.
        if (!this.animating) {
            this.finishTransition(this.activeLayout, this.newView, this.oldView);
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
        // Closing the ad always ends the swap with the stored layout and views.
        this.finishTransition(this.activeLayout, this.newView, this.oldView);
    }

    @Override
    protected final void swapViews(RelativeLayout relativeLayout, BaseFlashlightView newView, BaseFlashlightView oldView, int transition, int actionType, String parentName, Object state) {
        if (oldView == null || transition == 0) {
            super.swapViews(relativeLayout, newView, oldView, transition, actionType, parentName, state);
            return;
        }
        // Transition 1 slides down: the new view starts transparent and goes on top. Any other
        // non-zero value puts it at index 0, under the old view.
        final boolean slideDown = transition == 1;
        if (slideDown) {
            newView.setAlpha(0.0f);
            relativeLayout.addView(newView);
        }
        else {
            relativeLayout.addView(newView, 0);
        }
        this.configureView(newView, oldView, actionType, parentName, state);
        // Posted, so the animation starts after this call returns and the new view is already in
        // the layout.
        this.post(new TransitionRunnable(this, newView, oldView, slideDown, relativeLayout));
    }

    /**
     * Ends a swap: it releases the layers, drops any overlay, removes the old view and resets its
     * alpha and translation, then clears the swap state before reporting onViewSwapped.
     */
    final void finishTransition(RelativeLayout relativeLayout, BaseFlashlightView newView, BaseFlashlightView oldView) {
        DisplayHelper.releaseLayer(newView);
        DisplayHelper.releaseLayer(oldView);
        if (this.overlay != null) {
            this.removeProgress();
            this.overlayActive = false;
            this.removeView(this.overlay);
            this.overlay = null;
        }
        relativeLayout.removeView(oldView);
        oldView.setAlpha(1.0f);
        oldView.setTranslationY(0.0f);
        this.activeLayout = null;
        this.newView = null;
        this.oldView = null;
        this.animating = false;
        this.pendingShow = false;
        if (this.pendingHide) {
            this.setAdPosition(0);
            this.pendingHide = false;
        }
        // Uses the parameters, not the fields, because the fields were just set to null.
        this.onViewSwapped(newView, oldView);
    }

    @Override
    protected final void removeProgress() {
        super.removeProgress();
        // Marks the progress as gone, which lets TransitionListener finish the swap when its
        // animation ends.
        this.overlayActive = true;
    }

    @Override
    public final void resume() {
        super.resume();
        // Runs the isAdReady call that was deferred while the host was paused.
        if (this.pendingShow) {
            this.pendingShow = false;
            this.isAdReady();
        }
    }
}
