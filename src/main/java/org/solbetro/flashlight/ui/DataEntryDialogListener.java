/*
 * Click handler for a dialog about one stored DataEntry. It passes the pressed button to
 * OverlayHost's static helpers, along with the owner, name and entry it was built with.
 */
package org.solbetro.flashlight.ui;

import android.content.DialogInterface;

import org.solbetro.flashlight.ui.db.DataEntry;

final class DataEntryDialogListener implements DialogInterface.OnClickListener {
    /**
     * Only passed on when the positive button opens the entry's store page.
     */
    final DataEntry entry;
    /**
     * Key that removeEntry uses to delete the entry; the store page call also receives it.
     */
    final String name;
    final OverlayHost owner;

    DataEntryDialogListener(OverlayHost ownerHost, String str, DataEntry dataEntry) {
        this.owner = ownerHost;
        this.name = str;
        this.entry = dataEntry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Positive opens the entry's store page, negative removes the entry by name, and the
        // neutral button is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                OverlayHost.openEntryStorePage(this.owner, this.name, this.entry);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                OverlayHost.removeEntry(this.owner, this.name);
                break;
        }
    }
}
