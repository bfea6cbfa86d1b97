/*
 * Dialog cancel handler that sends the owning OverlayHost back to its default view whenever the
 * dialog is cancelled.
 */
package org.solbetro.flashlight.ui;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final OverlayHost owner;

    CancelListener(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.showDefaultView();
    }
}
