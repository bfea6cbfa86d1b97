/*
 * Broadcast receiver holding one intent. When a broadcast arrives, it calls the owner's
 * unregisterUserPresent and then starts that intent through the host's BaseActivity.
 */
package org.solbetro.flashlight.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IntentBroadcastReceiver extends BroadcastReceiver {
    final Intent intent;
    final OverlayHost owner;

    IntentBroadcastReceiver(OverlayHost ownerHost, Intent intent) {
        this.owner = ownerHost;
        this.intent = intent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The owner's context must be a BaseActivity, because the next line casts it and would
        // throw otherwise.
        this.owner.unregisterUserPresent();
        ((org.solbetro.flashlight.BaseActivity)this.owner.getContext()).startActivityDirect(this.intent);
    }
}
