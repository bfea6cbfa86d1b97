/*
 * Dialog click handler that sends the owning OverlayHost back to its default view, whichever
 * button was pressed.
 */
package org.solbetro.flashlight.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final OverlayHost owner;

    DismissDialogListener(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showDefaultView();
    }
}
