package org.solbetro.flashlight.ui;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final OverlayHost owner;

    ToggleClickListener(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void onClick(View view) {
        // With the button displayed, a tap animates the overlay; faded out, a tap shows it again
        // and restarts the primary view's delay.
        if (this.owner.torchButton.isDisplayed()) {
            this.owner.animateOverlay(true);
        } else {
            this.owner.showTorch();
            if (this.owner.primaryView != null) {
                this.owner.primaryView.restartAutoHide();
            }
        }
    }
}
