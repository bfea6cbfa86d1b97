/*
 * Completion runnable given to dispatchShowTransition; it posts FinishHideRunnable on the
 * settingsList queue, or does nothing when there is no settings list.
 */
package org.solbetro.flashlight.views;

final class PostHideRunnable implements Runnable
{
    final StartAnimationRunnable start;
    PostHideRunnable(StartAnimationRunnable start)
    {
        this.start = start;
    }
    
    @Override
    public final void run()
    {
        if (start.hide.view.settingsList != null) start.hide.view.settingsList.post(new FinishHideRunnable(this));
        
    }
}
