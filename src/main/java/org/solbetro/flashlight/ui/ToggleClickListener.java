package org.solbetro.flashlight.ui;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final OverlayHost owner;

    ToggleClickListener(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void onClick(View view) {
        // With the torch on, a tap animates the overlay; with it off, a tap turns it on and
        // restarts the primary view's delay.
        if (this.owner.torchButton.isOn()) {
            this.owner.animateOverlay(true);
        } else {
            this.owner.showTorch();
            if (this.owner.primaryView != null) {
                this.owner.primaryView.resetDelay();
            }
        }
    }
}
