/*
 * Forwards each received broadcast and its context to PackageMonitor.handlePackageEvent with the
 * monitor that created it, bypassing the pendingCount check in onPackageEvent.
 */
package org.solbetro.flashlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageReceiver extends BroadcastReceiver {

    final PackageMonitor monitor;

    PackageReceiver(PackageMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PackageMonitor.handlePackageEvent(context, intent, monitor);
    }
}
