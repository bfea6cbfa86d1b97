package org.solbetro.flashlight.ui;

import android.content.Intent;

final class LaunchIntentRunnable implements Runnable {
    final Intent intent;
    final OverlayHost owner;

    LaunchIntentRunnable(OverlayHost ownerHost, Intent intent) {
        this.owner = ownerHost;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Does nothing once the host is no longer resumed.
        if (this.owner.resumed) {
            boolean secure = this.owner.isKeyguardSecure();
            this.owner.getWindow2().addFlags(4194304);
            // With a secure keyguard the start waits for the user-present broadcast; otherwise it
            // is posted to run after the flag is added.
            if (secure) {
                OverlayHost.registerUserPresent(this.owner, this.intent);
            } else {
                this.owner.post(new IntentRetryRunnable(this));
            }
        }
    }
}
