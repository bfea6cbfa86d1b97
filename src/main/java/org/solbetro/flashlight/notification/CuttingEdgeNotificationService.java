/*
 * Runs a foreground service that keeps an ongoing notification showing battery level, time left
 * and charge status, together with flashlight buttons. On creation it listens for API_UPDATE
 * replies, starts a battery monitor and broadcasts a load_c request. APIReceiver answers with a
 * config, which ServiceBroadcastReceiver hands to ServiceConfigTask; that task builds remoteViews
 * and notification and sets running. After that, every battery change rewrites the battery fields
 * in remoteViews and posts or refreshes the notification. The package-private fields are shared
 * with those two helper classes.
 */
package org.solbetro.flashlight.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.devuni.battery.BatteryInfo;
import com.devuni.battery.BatteryListener;
import com.devuni.battery.BatteryMonitor;
import com.devuni.service.ForegroundService;

import java.util.ArrayList;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.ConfigIntentTask;
import org.solbetro.flashlight.receivers.APIReceiver;

@TargetApi(21)
public class CuttingEdgeNotificationService extends ForegroundService implements BatteryListener {

    private BroadcastReceiver receiver;
    private BatteryMonitor configHelper;
    private BatteryInfo batteryConfig;
    RemoteViews remoteViews;
    /**
     * Set only by ServiceConfigTask once a config arrives; until then updateNotification does
     * nothing.
     */
    boolean running;
    boolean ledAvailable;
    Notification notification;
    /**
     * Records whether showNotification has run, so later updates refresh instead of posting again,
     * and onDestroy removes only a notification that was posted.
     */
    private boolean notified;

    private static String formatTwoDigits(int i) {
        return  i < 10 ? "0"+i : ""+i;
    }

    final void updateNotification() {
        if(running) {
            if(batteryConfig != null) {
                remoteViews.setTextViewText(R.id.not_bat_per, batteryConfig.level+"%");
                // Background by level: 0–10 gives not_bat_bg_crit, 11–20 gives not_bat_bg_warn,
                // 21–89 gives not_bat_bg, and 90 or more gives not_bat_bg_ok; for example, level
                // 15 gives not_bat_bg_warn.
                int bg = (batteryConfig.level <= 10 ? R.drawable.not_bat_bg_crit :
                        batteryConfig.level <= 20 ? R.drawable.not_bat_bg_warn :
                                (batteryConfig.level < 90 ? R.drawable.not_bat_bg : R.drawable.not_bat_bg_ok));
                remoteViews.setInt(R.id.not_bat_i, "setBackgroundResource", bg);
                String left;
                if(batteryConfig.timeLeft > 0) {
                    // remaining time is given in milliseconds
                    int totalMinutes = (int)(batteryConfig.timeLeft / 1000) / 60;
                    // Example: 93,780,000 ms is 1563 minutes, which gives minutes 3, totalHours
                    // 26, hours 2 and days 1, so R.string.bd is formatted with 1 and "02". Under
                    // one hour, only R.string.bm with the minutes is used.
                    int minutes = (totalMinutes > 0 ? totalMinutes % 60 : 0);
                    int totalHours = (totalMinutes > 0 ? totalMinutes / 60 : 0);
                    int hours = (totalHours > 0 ? totalHours % 24 : 0);
                    int days = (totalHours > 0 ? totalHours / 24 : 0);
                    if(days > 0) {
                        left = getString(R.string.bd, days, formatTwoDigits(hours));
                    }
                    else if(hours > 0) {
                        left = getString(R.string.bh, hours, formatTwoDigits(minutes));
                    }
                    else {
                        left = getString(R.string.bm, minutes);
                    }
                }
                else {
                    // Zero time left leaves the field empty; a negative value shows R.string.cl.
                    left = (batteryConfig.timeLeft == 0 ? "" : getString(R.string.cl));
                }
                remoteViews.setTextViewText(R.id.not_bat_left, left);
                // Any status other than the three below keeps the "--" placeholder.
                String stateStatic = "--";
                switch (batteryConfig.status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING://2
                        stateStatic = getString(R.string.bc);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL://5
                        stateStatic = getString(R.string.bf);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING://3
                        stateStatic = getString(R.string.bt);
                        break;
                }
                remoteViews.setTextViewText(R.id.not_bat_stat, stateStatic);
            }
            if (notified) {
                refreshNotification(notification);
            } else {
                notified = true;
                showNotification(notification);
            }
        }
    }

    /**
     * Builds the strobe click action that APIReceiver reads: a four-entry st_d pattern plus the
     * tf_over_ls, exr, tf_load_ctx (5) and exsff extras. Request code 0 keeps it apart from the
     * toggle PendingIntent, which uses 1.
     */
    final PendingIntent createStrobePendingIntent() {
        ArrayList<Integer> stateList = new ArrayList<>(4);
        stateList.add(-1);
        stateList.add(0);
        stateList.add(-1);
        stateList.add(-1);
        Intent i = ConfigIntentTask.createIntent(this, "strobe");
        i.putIntegerArrayListExtra("st_d", stateList);
        i.putExtra("tf_over_ls", true);
        i.putExtra("exr", true);
        i.putExtra("tf_load_ctx", 5);
        i.putExtra("exsff", true);
        return PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public final void onBatteryChanged(BatteryInfo hub) {
        batteryConfig = hub;
        updateNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new ServiceBroadcastReceiver(this);
        // The filter matches the action APIReceiver uses for its load_c reply.
        IntentFilter filter = new IntentFilter("org.solbetro.flashlight.API_UPDATE");
        // From API 33 a receiver for an app broadcast must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, APIReceiver.receiverPermission, null, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter, APIReceiver.receiverPermission, null);
        configHelper = new BatteryMonitor(this);
        configHelper.start(this, this);
        // The receiver is registered before this request goes out, so the reply addressed to this
        // package is not missed.
        Intent i = ConfigIntentTask.createIntent(this, "load_c");
        i.putExtra("p", getPackageName());
        sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        configHelper.stop();
        configHelper = null;
        unregisterReceiver(receiver);
        receiver = null;
        if(notified) {
            removeNotification();
        }
        super.onDestroy();
    }
}
