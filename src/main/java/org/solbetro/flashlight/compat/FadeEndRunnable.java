/*
 * Runs the end action of the FadeRunnable behind its listener, if one is set; FadeListener posts
 * it after the fade.
 */
package org.solbetro.flashlight.compat;

final class FadeEndRunnable implements Runnable {

    final FadeListener listener;

    FadeEndRunnable(FadeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.fade.endAction != null)
            listener.fade.endAction.run();
    }
}
