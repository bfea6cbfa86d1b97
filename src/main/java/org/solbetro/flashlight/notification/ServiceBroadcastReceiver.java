/*
 * Forwards every API_UPDATE broadcast the service registered for to a new ServiceConfigTask,
 * passing the service both as its owner and as its Context.
 */
package org.solbetro.flashlight.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceBroadcastReceiver extends BroadcastReceiver {

    final CuttingEdgeNotificationService service;

    ServiceBroadcastReceiver(CuttingEdgeNotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new ServiceConfigTask(service, service, intent);
    }
}
