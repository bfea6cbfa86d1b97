/*
 * Last step of the animation path that goes through HideAnimationListener: it clears the view's
 * animating state first, then dispatches finish-show to the same view.
 */
package org.solbetro.flashlight.views;

final class AnimationEndRunnable implements Runnable
{
    final HideAnimationListener listener;
    AnimationEndRunnable(HideAnimationListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public final void run()
    {
        BaseFlashlightView.clearAnimating(listener.start.hide.view);
        BaseFlashlightView.dispatchFinishShow(listener.start.hide.view);
    }
}
