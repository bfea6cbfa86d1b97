/*
 * Restarts MessageBar's hide timer when run; showText uses it as the end action of the label's
 * fade-in.
 */
package org.solbetro.flashlight.compat;

final class HideMessageTask implements Runnable {

    final MessageBar messageBar;

    HideMessageTask(MessageBar messageBar) {
        this.messageBar = messageBar;
    }

    @Override
    public final void run() {
        messageBar.scheduleHide();
    }
}
