/*
 * Second step of the panel animation chain: it updates the top bar, then on Lollipop hands
 * PostHideRunnable to dispatchShowTransition, and otherwise builds the show animation with a
 * decelerating interpolator and HideAnimationListener. Both paths end by clearing the animating
 * state and dispatching finish-show.
 */
package org.solbetro.flashlight.views;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

final class StartAnimationRunnable implements Runnable
{
    final HideAnimationRunnable hide;
    StartAnimationRunnable(HideAnimationRunnable hide)
    {
        this.hide = hide;
    }
    
    @Override
    public final void run()
    {
        if (hide.view.panelLayout == null) return;
        BaseFlashlightView.dispatchUpdateTopBar(hide.view);
        Animation animation = null;
        if (BaseFlashlightView.isLollipop()) BaseFlashlightView.dispatchShowTransition(hide.view, new PostHideRunnable(this));
        else 
        {
            animation = BaseFlashlightView.createShowAnimation();
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new HideAnimationListener(this));
        }
        // The panel is raised first, then the floating button, before any animation starts.
        hide.view.panelLayout.bringToFront();
        if (hide.view.floatingButton != null) hide.view.floatingButton.bringToFront();
        if (animation != null) hide.view.panelLayout.startAnimation(animation);
    }
}
