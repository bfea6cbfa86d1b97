/*
 * Task that sleeps about 400 ms, ignoring any interruption, and then asks WidgetProvider to update
 * the widgets using the owner's context.
 */
package org.solbetro.flashlight.ui;

import org.solbetro.flashlight.receivers.WidgetProvider;

final class WidgetRefreshRunnable implements Runnable {
    final OverlayHost owner;

    WidgetRefreshRunnable(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(400L);
        } catch (Exception e) {
        }
        WidgetProvider.updateWidgets(this.owner.getContext(), 1, false, 0, 0, null);
    }
}
