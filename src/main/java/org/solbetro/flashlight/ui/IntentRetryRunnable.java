/*
 * Posted runnable that starts its parent's intent through the host's BaseActivity, but only if the
 * owner is still resumed when it runs.
 */
package org.solbetro.flashlight.ui;

final class IntentRetryRunnable implements java.lang.Runnable {
    final LaunchIntentRunnable parent;

    IntentRetryRunnable(LaunchIntentRunnable intentRunnable) {
        this.parent = intentRunnable;
    }

    @Override
    public final void run() {
        if (this.parent.owner.resumed) {
            ((org.solbetro.flashlight.BaseActivity)this.parent.owner.getContext()).startActivityDirect(this.parent.intent);
        }
    }
}
