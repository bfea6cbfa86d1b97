package org.solbetro.flashlight.ui;

final class ShowSecondaryRunnable implements Runnable {
    final OverlayHost owner;

    ShowSecondaryRunnable(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void run() {
        // Clears busy first, even when there is no secondary view and nothing changes.
        OverlayHost.clearBusy(this.owner);
        org.solbetro.flashlight.views.BaseFlashlightView view = this.owner.getSecondaryView();
        if (view != null) {
            this.owner.changeView(view, 2, 1, null, null);
        }
    }
}
