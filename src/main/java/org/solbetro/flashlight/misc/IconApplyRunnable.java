/*
 * Runnable posted by MoreAppsLayout.onShown that applies the received icon bitmaps to the entry
 * buttons when its turn on the message queue comes.
 */
package org.solbetro.flashlight.misc;

final class IconApplyRunnable implements Runnable {
    final MoreAppsLayout owner;

    IconApplyRunnable(MoreAppsLayout layout) {
        owner = layout;
    }

    public final void run() {
        owner.applyIconBitmaps();
    }
}
