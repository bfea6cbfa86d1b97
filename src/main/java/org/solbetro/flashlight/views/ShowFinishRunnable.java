package org.solbetro.flashlight.views;

final class ShowFinishRunnable implements Runnable
{
    final ShowRunnable show;
    ShowFinishRunnable(ShowRunnable show)
    {
        this.show = show;
    }

    @Override
    public final void run()
    {
        // Visibility is set only when the plugin UI is not shown; finishShow runs either way.
        if (!show.view.showPluginUi) show.view.getHost().getClassName().setVisible(true);
        BaseFlashlightView.finishShow(show.view);
    }
}
