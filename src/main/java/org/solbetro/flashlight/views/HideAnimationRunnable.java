/*
 * Starts the panel animation chain for a view: hardware layers go on for the panel and the
 * content, then StartAnimationRunnable runs, posted to the panel's queue on SDK 9 and later and
 * run inline on older versions.
 */
package org.solbetro.flashlight.views;

final class HideAnimationRunnable implements Runnable
{
    final BaseFlashlightView view;
    HideAnimationRunnable(BaseFlashlightView view)
    {
        this.view = view;
    }
    
    @Override
    public final void run()
    {
        if (view.panelLayout == null) return;
        com.devuni.helper.DisplayHelper.enableHardwareLayer(view.panelLayout);
        com.devuni.helper.DisplayHelper.enableHardwareLayer(view.contentLayout);
        Runnable runnable = new StartAnimationRunnable(this);
        if (com.devuni.helper.DeviceUtils.getSdkVersion() >= 9) view.panelLayout.post(runnable);
        else runnable.run();
    }
}
