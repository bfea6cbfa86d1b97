/*
 * Click handler for every entry button: it ignores taps while the layout's clickPending flag is
 * set, and otherwise sets the flag and hands the tap to a runnable posted 150 ms later.
 */
package org.solbetro.flashlight.misc;

import android.view.View;

final class MoreAppsClickListener implements View.OnClickListener {
    final MoreAppsLayout owner;

    MoreAppsClickListener(MoreAppsLayout o) {
        owner = o;
    }

    public final void onClick(View view) {
        if (!owner.clickPending) {
            owner.clickPending = true;
            owner.postDelayed(new MoreAppsClickRunnable(this, view), 150L);
        }

    }
}
