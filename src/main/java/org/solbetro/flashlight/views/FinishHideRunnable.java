/*
 * Last step of the Lollipop transition path, reached through PostHideRunnable: it clears the
 * view's animating state, then dispatches finish-show.
 */
package org.solbetro.flashlight.views;

final class FinishHideRunnable implements Runnable 
{
    final PostHideRunnable postHide;
    FinishHideRunnable(PostHideRunnable postHide)
    {
        this.postHide = postHide;
    }
    
    @Override
    public final void run()
    {
        BaseFlashlightView.clearAnimating(postHide.start.hide.view);
        BaseFlashlightView.dispatchFinishShow(postHide.start.hide.view);
    }
}
