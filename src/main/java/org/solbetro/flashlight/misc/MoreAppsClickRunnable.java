/*
 * Delayed half of an entry-button tap. It clears the pending flag, then acts on the tapped entry
 * depending on whether its button shows the layout's selected dot.
 */
package org.solbetro.flashlight.misc;

import android.view.View;
import android.widget.Button;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.LayoutHelper;
import com.devuni.market.ShareData;
import com.devuni.moreapps.MAEntry;

import org.solbetro.flashlight.ui.db.ViewDatabase;

final class MoreAppsClickRunnable implements Runnable {
    final View view;
    final MoreAppsClickListener clickHandler;

    MoreAppsClickRunnable(MoreAppsClickListener h, View v) {
        clickHandler = h;
        view = v;
    }

    public final void run() {
        // Cleared first so the next tap is accepted even while this one is being handled.
        clickHandler.owner.clickPending = false;
        Button buttonView = (Button) view;
        MAEntry entry = (MAEntry) view.getTag();
        // Index 2 is where the dot set by setSideDrawables is read back. It is an identity
        // comparison with the layout's shared selectedDot instance.
        boolean installed = LayoutHelper.getSideDrawables(buttonView)[2] == clickHandler.owner.selectedDot;

        if (installed) {
            if (ViewDatabase.contains(entry.pack)) {
                // Passes the current scroll offset as an Integer, the same type the layout
                // constructor accepts as saved scroll state.
                clickHandler.owner.host.openView(entry.pack, 2, clickHandler.owner.sourceTag, Integer.valueOf(clickHandler.owner.scrollView.getScrollY()));
            } else {
                DeviceUtils.launchPackage(clickHandler.owner.getContext(), entry.pack);
            }
        } else {
            // Set before the tracker opens so isLaunching reports it.
            clickHandler.owner.launching = true;
            clickHandler.owner.host.getTracker().open(clickHandler.owner.getContext(), new ShareData(entry.pack, entry.marketId, entry.marketWebId));
        }

    }
}
