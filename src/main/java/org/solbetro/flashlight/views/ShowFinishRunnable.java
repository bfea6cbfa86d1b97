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
        // The torch button is brought back only when the plugin UI is hidden; the top bar is updated
        // either way.
        if (!show.view.showPluginUi) show.view.getController().showTorch();
        BaseFlashlightView.dispatchUpdateTopBar(show.view);
    }
}
