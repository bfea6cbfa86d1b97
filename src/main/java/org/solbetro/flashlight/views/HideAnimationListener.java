/*
 * Listens to the panel animation built in the non-Lollipop branch of StartAnimationRunnable; only
 * the end callback acts, and the other two are empty.
 */
package org.solbetro.flashlight.views;

import android.view.animation.Animation;

final class HideAnimationListener implements Animation.AnimationListener
{
    final StartAnimationRunnable start;
    HideAnimationListener(StartAnimationRunnable start)
    {
        this.start = start;
    }
    
    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // Cleanup is posted on the settingsList queue; with no settings list, nothing runs.
        if (start.hide.view.settingsList != null) start.hide.view.settingsList.post(new AnimationEndRunnable(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {}
    
    @Override
    public final void onAnimationStart(Animation animation)
    {}
}
