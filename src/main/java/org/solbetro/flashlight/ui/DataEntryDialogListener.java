package org.solbetro.flashlight.ui;

import android.content.DialogInterface;

import org.solbetro.flashlight.ui.db.DataEntry;

final class DataEntryDialogListener implements DialogInterface.OnClickListener {
    final DataEntry entry;
    final String name;
    final OverlayHost owner;

    DataEntryDialogListener(OverlayHost ownerHost, String str, DataEntry dataEntry) {
        this.owner = ownerHost;
        this.name = str;
        this.entry = dataEntry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Positive confirms the entry under its name, negative cancels by name only, and the
        // neutral button is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                OverlayHost.confirmEntry(this.owner, this.name, this.entry);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                OverlayHost.cancelEntry(this.owner, this.name);
                break;
        }
    }
}
