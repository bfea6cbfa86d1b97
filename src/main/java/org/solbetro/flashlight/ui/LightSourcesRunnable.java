package org.solbetro.flashlight.ui;

import org.solbetro.flashlight.views.LightSources;

final class LightSourcesRunnable implements Runnable {
    final OverlayHost owner;

    LightSourcesRunnable(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void run() {
        OverlayHost.clearBusy(this.owner);
        // Creates a LightSources view and shows it as an overlay with mode 1, after clearing busy.
        org.solbetro.flashlight.views.BaseFlashlightView view = org.solbetro.flashlight.ui.db.ViewDatabase.createView(this.owner, LightSources.class);
        this.owner.showOverlay(view, 1);
    }
}
