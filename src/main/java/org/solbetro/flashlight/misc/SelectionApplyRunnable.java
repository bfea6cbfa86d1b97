/*
 * Runnable posted by MoreAppsLayout.onShown that applies selection marks when its turn comes.
 */
package org.solbetro.flashlight.misc;

final class SelectionApplyRunnable implements Runnable {
    final MoreAppsLayout owner;

    SelectionApplyRunnable(MoreAppsLayout layout) {
        owner = layout;
    }

    public final void run() {
        owner.applySelectionMarks();
    }
}
