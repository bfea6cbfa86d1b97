package org.solbetro.flashlight.ui;

import android.content.Intent;
import android.view.WindowManager;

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
            this.owner.getActivityWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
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
