/*
 * Long-press handler for entry buttons. It does nothing while a tap is pending, and for a button
 * showing selectedDot it opens the pack through PackageHelper.openPackage; other buttons are left
 * unconsumed.
 */
package org.solbetro.flashlight.misc;

import android.view.View;
import android.widget.Button;

import com.devuni.helper.LayoutHelper;
import com.devuni.moreapps.MAEntry;

final class MoreAppsLongClickListener implements View.OnLongClickListener {
    final MoreAppsLayout owner;

    MoreAppsLongClickListener(MoreAppsLayout o) {
        owner = o;
    }

    public final boolean onLongClick(View view) {
        if (owner.clickPending) {
            // Consumes the press so nothing else reacts while a delayed tap is queued.
            return true;
        } else {
            Button buttonView = (Button) view;
            MAEntry entry = (MAEntry) view.getTag();
            boolean installed = LayoutHelper.getSideDrawables(buttonView)[2] == owner.selectedDot;

            if (installed) {
                com.devuni.helper.PackageHelper.openPackage(owner.getContext(), entry.pack, true);
                return true;
            } else {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        }
    }
}
