/*
 * Hands every broadcast it receives, unchanged, to PackageMonitor.onPackageEvent with the same
 * context.
 */
package org.solbetro.flashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.solbetro.flashlight.brightness.PackageMonitor;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageMonitor.onPackageEvent(context, intent);
    }
}
