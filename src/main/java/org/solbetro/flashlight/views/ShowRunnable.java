/*
 * Posts ShowFinishRunnable on the view's own queue, which defers the torch and top-bar updates to
 * a later pass.
 */
package org.solbetro.flashlight.views;

final class ShowRunnable implements Runnable
{
    final BaseFlashlightView view;
    ShowRunnable(BaseFlashlightView view)
    {
        this.view = view;
    }
    
    @Override
    public final void run()
    {
        view.post(new ShowFinishRunnable(this));
    }
}
