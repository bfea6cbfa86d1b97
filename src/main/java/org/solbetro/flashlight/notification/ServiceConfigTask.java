/*
 * Applies a config reply to the notification service. Once ConfigIntentTask delivers a loaded
 * TFConfig, it marks the service running, builds the notification layout and its click actions,
 * and triggers the first updateNotification; later onUpdate calls only refresh the notification.
 */
package org.solbetro.flashlight.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.devuni.tfclient.config.TFConfig;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.ConfigIntentTask;
import org.solbetro.flashlight.views.LEDLight;

final class ServiceConfigTask extends ConfigIntentTask {

    final CuttingEdgeNotificationService service;

    ServiceConfigTask(CuttingEdgeNotificationService service, Context context, Intent intent) {
        super(context, intent);
        this.service = service;
    }

    @Override
    protected final void onUpdate() {
        service.updateNotification();
    }

    @Override
    protected final void onConfigLoaded(TFConfig config) {
        service.running = true;
        // LED buttons are offered only when the config is enabled and LEDLight does not report a
        // restriction; the result is also stored on the service.
        final boolean ledA = (config.isEnabled() && !LEDLight.isRestricted(service));
        service.ledAvailable = ledA;
        Notification.Builder builder = new Notification.Builder(service);
        builder.setLocalOnly(true);
        builder.setOngoing(true);
        // Dates the notification ten days back: 86,400,000 ms per day times 10 is 864,000,000,
        // which still fits in an int.
        builder.setWhen(System.currentTimeMillis() - (86400000 * 10));
        builder.setDefaults(0);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // -1 is the low priority level.
        builder.setPriority(-1);
        service.remoteViews = new RemoteViews(service.getPackageName(), R.layout.cuttingedge_notification);
        service.remoteViews.setTextViewText(R.id.not_tv_tf, service.getString(R.string.app_name));
        if(ledA) {
            Intent i1 = ConfigIntentTask.createIntent(service, "toggle");
            i1.putExtra("vibrate", false);
            i1.putExtra("notification", false);
            // Request code 1 keeps this PendingIntent distinct from the strobe one, which uses 0;
            // vibrate and notification are both sent as false.
            service.remoteViews.setOnClickPendingIntent(R.id.not_b_1, PendingIntent.getBroadcast(service, 1, i1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            service.remoteViews.setOnClickPendingIntent(R.id.not_b_2, service.createStrobePendingIntent());
        }
        else {
            // Without LED access, both LED buttons are hidden and only not_b_3, wired to strobe,
            // is shown.
            service.remoteViews.setInt(R.id.not_b_1, "setVisibility", View.GONE);
            service.remoteViews.setInt(R.id.not_b_2, "setVisibility", View.GONE);
            service.remoteViews.setInt(R.id.not_b_3, "setVisibility", View.VISIBLE);
            service.remoteViews.setOnClickPendingIntent(R.id.not_b_3, service.createStrobePendingIntent());
        }
        builder.setContent(service.remoteViews);
        builder.setSmallIcon(R.drawable.not_empty);
        Intent intent = new Intent(service, MainActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The notification is stored before updateNotification runs, because that method posts it.
        service.notification = builder.build();
        service.updateNotification();
    }
}
