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
            // Only the positive button opens the store page; every other button does nothing.
            case DialogInterface.BUTTON_POSITIVE:
                OverlayHost.openStorePage(this.owner);
                return;
            default:
                return;
        }
    }
}
