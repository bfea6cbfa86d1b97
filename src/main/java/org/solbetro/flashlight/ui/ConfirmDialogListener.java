package org.solbetro.flashlight.ui;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final OverlayHost owner;

    ConfirmDialogListener(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // -1 is DialogInterface.BUTTON_POSITIVE; only that button opens the store page, and
            // every other button does nothing.
            case -1:
                OverlayHost.openTracker(this.owner);
                return;
            default:
                return;
        }
    }
}
