/*
 * Posted runnable that scrolls the layout's scroll view to savedScrollY once, then clears the
 * offset so later list builds do not scroll again.
 */
package org.solbetro.flashlight.misc;

final class ScrollRestoreRunnable implements Runnable {
    final MoreAppsLayout owner;

    ScrollRestoreRunnable(MoreAppsLayout o) {
        owner = o;
    }

    public final void run() {
        if (owner.scrollView != null && owner.savedScrollY != 0) {
            owner.scrollView.scrollTo(0, owner.savedScrollY);
        }

        owner.savedScrollY = 0;
    }
}
