/*
 * Dialog click handler that finishes the owner's activity only when the positive button is
 * pressed; any other button leaves the activity running.
 */
package org.solbetro.flashlight.ui;

import android.content.DialogInterface;

final class FinishOnConfirmListener implements DialogInterface.OnClickListener {
    final OverlayHost owner;

    FinishOnConfirmListener(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            this.owner.getActivity().finish();
        }
    }
}
