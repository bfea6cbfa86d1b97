/*
 * Handles the app's command broadcasts for the flashlight. It acts only when the "ip" extra names
 * this app's own package, reads its options from the extras, and dispatches on the "act" action.
 * "anyl" commands are first rewritten into another action based on the current flash state.
 * "strobe" runs a pattern on the LED or in MainActivity, "load_c" collects the flash state and
 * light list and broadcasts them back as API_UPDATE, "load" opens or closes MainActivity, and
 * anything else starts, toggles or stops the torch through FlashMode while keeping the widgets in
 * step.
 */
package org.solbetro.flashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.VibrationHelper;
import com.devuni.light.LightHolder;
import com.devuni.light.LightManager;
import com.devuni.tfclient.config.TFConfig;
import com.devuni.tfclient.config.TFConfigLight;

import java.util.ArrayList;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.misc.StrobeController;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.ui.db.ViewDatabase;
import org.solbetro.flashlight.views.LEDLight;
import org.solbetro.flashlight.views.Strobe;

public class APIReceiver extends BroadcastReceiver {

    /**
     * Shared by both ends of API_UPDATE: the notification service registers with it and the load_c
     * reply is sent with it.
     */
    public static final String receiverPermission = null;

    @Override
    public void onReceive(Context context, Intent caughtIntent) {
        String packageName = caughtIntent.getStringExtra("ip");
        // Broadcasts whose ip extra is missing or names another package are ignored entirely.
        if (context.getPackageName().equals(packageName)) {
            // Set for every accepted broadcast, before any action is chosen.
            OverlayHost.created = true;
            String action = caughtIntent.getStringExtra("act");
            // An intent without act is treated as a load request.
            if (action == null) {
                action = "load";
            }
            String pkg = caughtIntent.getStringExtra("p");
            int rid = caughtIntent.getIntExtra("rid", 0);
            boolean notification = caughtIntent.getBooleanExtra("notification", true);
            String notificationText = caughtIntent.getStringExtra("notification_text");
            boolean screenOn = caughtIntent.getBooleanExtra("screenon", false);
            // The default is -1; the level-change toggle below schedules an off only for values of
            // 0 or more.
            int timeout = caughtIntent.getIntExtra("tout", -1);
            boolean vibrate = caughtIntent.getBooleanExtra("vibrate", false);
            boolean over = caughtIntent.getBooleanExtra("tf_over_ls", false);
            boolean turn = caughtIntent.getBooleanExtra("tf_turn_ls", false);
            boolean excluded = caughtIntent.getBooleanExtra("exr", false);
            boolean nua = caughtIntent.getBooleanExtra("nua", false);
            // Load context defaults to 4, the same value launchMainActivity sends.
            int loadContext = caughtIntent.getIntExtra("tf_load_ctx", 4);
            boolean exsff = caughtIntent.getBooleanExtra("exsff", false);
            FlashMode mode = null;
            // anyl_a is mapped onto a concrete action depending on whether getState returns 2; a
            // missing anyl_a ends handling.
            if (action.equals("anyl")) {
                action = caughtIntent.getStringExtra("anyl_a");
                if (action == null) return;
                mode = FlashMode.getInstance();
                boolean on = (FlashMode.getState(context) == 2);
                // start while the state is not 2 becomes a strobe with the default pattern;
                // otherwise start stays as it is and is handled by the torch branch.
                if (action.equals("start")) {
                    if (!on) {
                        putStrobePattern(caughtIntent);
                        action = "strobe";
                    }
                } else if (action.equals("toggle")) {
                    // toggle while not in state 2: a recently open overlay turns it into load with
                    // exit set, an attached strobe is stopped, and otherwise the default strobe
                    // starts. In state 2 it falls through to the torch toggle.
                    if (!on) {
                        if (OverlayHost.isRecentlyOpenPublic(true)) {
                            caughtIntent.putExtra("exit", true);
                            action = "load";
                        } else if (Strobe.isAttached()) {
                            stopFlashing(context, vibrate);
                            return;
                        } else {
                            putStrobePattern(caughtIntent);
                            action = "strobe";
                        }
                    }
                } else {
                    // Any other anyl_a value becomes load with exit set when the overlay is
                    // recently open or a strobe is attached; otherwise it becomes stop, which the
                    // final branch handles as a turn-off.
                    if (OverlayHost.isRecentlyOpenPublic(false) || Strobe.isAttached()) {
                        caughtIntent.putExtra("exit", true);
                        action = "load";
                    } else {
                        action = "stop";
                    }
                }
            }
            // A missing st_d list stops any flashing; a list whose computed flags are 0 is
            // ignored.
            if (action.equals("strobe")) {
                ArrayList<Integer> stateList = caughtIntent.getIntegerArrayListExtra("st_d");
                if (stateList != null) {
                    int stateFlag = StrobeController.computeFlags(stateList);
                    if (stateFlag != 0) {
                        boolean repeat = caughtIntent.getBooleanExtra("rep", false);
                        boolean toggle = caughtIntent.getBooleanExtra("tg", false);
                        boolean ext = caughtIntent.getBooleanExtra("ext", false);
                        // With tg set, the strobe acts as a toggle: an attached strobe or a
                        // running flash task is stopped and nothing else happens. Otherwise
                        // turnOffIfNotOn runs before the pattern is applied.
                        if (toggle) {
                            if (Strobe.isAttached()) {
                                stopFlashing(context, vibrate);
                                return;
                            }
                            mode = FlashMode.getInstance();
                            if (mode.isTaskRunning()) {
                                stopFlashing(context, vibrate);
                                return;
                            } else {
                                mode.turnOffIfNotOn(context);
                            }
                        }
                        // With flag bit 4 set, the LED path is tried first even when the color bit
                        // is also set, and MainActivity is used only if getTorchState is not 2 and
                        // the color bit is present. Without bit 4, the color bit sends the pattern
                        // straight to MainActivity. So flags carrying 4 and the color bit run
                        // applyStrobe when the torch state is 2, and startStrobeActivity
                        // otherwise.
                        boolean forceContainer = ((stateFlag & 4) != 0);
                        if (forceContainer) {
                            mode = FlashMode.getInstance();
                            if (FlashMode.getTorchState(context) == 2) {
                                applyStrobe(context, mode, stateList, vibrate, notification, notificationText, screenOn, timeout, repeat, exsff);
                            } else {
                                mode.turnOffIfNotOn(context);
                                if (StrobeController.hasColorBit(stateFlag))
                                    startStrobeActivity(context, stateList, vibrate, timeout, repeat, ext, over, turn, excluded, nua, loadContext, exsff);
                            }
                        } else if (StrobeController.hasColorBit(stateFlag)) {
                            startStrobeActivity(context, stateList, vibrate, timeout, repeat, ext, over, turn, excluded, nua, loadContext, exsff);
                        } else {
                            // Without the color bit and without a torch state of 2, nothing is
                            // started; only turnOffIfNotOn is called.
                            mode = FlashMode.getInstance();
                            if (FlashMode.getTorchState(context) == 2) {
                                applyStrobe(context, mode, stateList, vibrate, notification, notificationText, screenOn, timeout, repeat, exsff);
                            } else {
                                mode.turnOffIfNotOn(context);
                            }
                        }
                    }
                } else {
                    stopFlashing(context, vibrate);
                }
            } else if (action.equals("load_c")) {
                // load_c requests are answered only when they name a reply package in p.
                if (pkg != null) {
                    mode = FlashMode.getInstance();
                    int st = FlashMode.getState(context);
                    boolean ledA = false;
                    boolean light = false;
                    int maxLevel = 0;
                    boolean lightOn = false;
                    String name = null;
                    // Flash details are read only in state 2. State 3 instead sets name to
                    // R.string.ls_ce, and any other state leaves every field at its false, 0 or
                    // null default.
                    if (st == 2) {
                        ledA = (FlashMode.getAvailability(context) == 2);
                        maxLevel = FlashMode.getMaxLevel(context);
                        light = (FlashMode.getTorchState(context) == 2);
                        lightOn = FlashMode.isOn(context);
                        mode.turnOffIfNotOn(context);
                    } else if (st == 3) {
                        name = context.getString(R.string.ls_ce);
                    }
                    ArrayList<DataEntry> lightEntries = ViewDatabase.getInstance(context).getEntries();
                    int count = lightEntries.size();
                    ArrayList<TFConfigLight> lightList = null;
                    // An empty database leaves lightList null rather than an empty list; entries
                    // with availability 1 are left out.
                    if (count > 0) {
                        lightList = new ArrayList<>(count);
                        for (DataEntry entry : lightEntries) {
                            if (entry.getAvailability() != 1) {
                                lightList.add(new TFConfigLight(entry.getRefName(), entry.getName(context), entry.getVersion(), entry.getAvailability(), entry.getMarket(), entry.getMarketId(), entry.getMarketWebId()));
                            }
                        }
                    }
                    // The database instance is released as soon as its entries are copied.
                    ViewDatabase.release();
                    // The reply carries the action the notification service registers for and is
                    // limited to the requesting package, which is also echoed in ip.
                    Intent intent = new Intent("org.solbetro.flashlight.API_UPDATE");
                    if (pkg != null) {
                        DeviceUtils.setIntentPackage(intent, pkg);
                        intent.putExtra("ip", pkg);
                    }
                    // rid is echoed back only when the request carried a positive one.
                    if (rid > 0) {
                        intent.putExtra("rid", rid);
                    }
                    intent.putExtra("t", 2);
                    // TFConfig gets the state-2 flag, torch state, availability, max level,
                    // state-3 flag, name and light list; lio separately reports whether the flash
                    // is on.
                    intent.putExtra("lcfg", new TFConfig((st == 2), light, ledA, maxLevel, (st == 3), name, lightList));
                    intent.putExtra("lio", lightOn);
                    context.sendBroadcast(intent, receiverPermission);
                }
            } else {
                int wId = caughtIntent.getIntExtra("wId", 0);
                if (action.equals("load")) {
                    // The activity is launched unless exit is set, or unless the intent carries
                    // the toggle extra while the overlay is recently open. In those cases the
                    // current instance is finished instead; if that fails, stopFlashing runs and
                    // the method returns early.
                    boolean exit = caughtIntent.getBooleanExtra("exit", false);
                    if (!exit && !(caughtIntent.getBooleanExtra("toggle", false) && OverlayHost.isRecentlyOpenPublic(true))) {
                        // Widgets are updated with mode 1 before the launch.
                        WidgetProvider.updateWidgets(context, 1, true, wId, 0, caughtIntent);
                        Intent intent = new Intent(context, MainActivity.class);
                        String name = caughtIntent.getStringExtra("tf_load");
                        if (name != null) {
                            intent.putExtra("tf_load", name);
                        }
                        intent.putExtra("tf_load_ctx", loadContext);
                        intent.putExtra("wLn", caughtIntent.getStringExtra("wLn"));
                        intent.putExtra("exsff", exsff);
                        if (timeout > 0) {
                            intent.putExtra("tout", timeout);
                            intent.putExtra("toutv", vibrate);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (excluded) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        }
                        if (nua) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        }
                        intent.putExtra("tf_over_ls", over);
                        intent.putExtra("tf_turn_ls", turn);
                        intent.putExtra("__i_", true);
                        // delay is capped at 500 ms: a request for 1200 starts after 500, while 0
                        // or a negative value launches at once on this thread.
                        int delay = caughtIntent.getIntExtra("delay", 0);
                        if (delay > 500) {
                            delay = 500;
                        }
                        if (delay > 0) {
                            new Thread(new DelayedActivityStarter(this, delay, context, intent)).start();
                        } else {
                            context.startActivity(intent);
                        }
                    } else if (!OverlayHost.finishCurrentInstance()) {
                        stopFlashing(context, vibrate);
                        return;
                    }
                    // Vibration follows a launch or a successful finish alike.
                    if (vibrate) {
                        VibrationHelper.vibrate(context);
                    }
                } else {
                    // mode may already have been set by the anyl branch.
                    if (mode == null) {
                        mode = FlashMode.getInstance();
                    }
                    // Torch commands do nothing unless getState returns 2.
                    if (FlashMode.getState(context) == 2) {
                        int brightness = 0;
                        // brightness stays 0 unless getAvailability returns 2. In that case a
                        // missing, non-positive or too-high value falls back to the maximum, so
                        // with max 5 a request of 8 or 0 becomes 5.
                        if (FlashMode.getAvailability(context) == 2) {
                            brightness = caughtIntent.getIntExtra("brightness", -1);
                            int max = FlashMode.getMaxLevel(context);
                            if (brightness <= 0 || brightness > max) {
                                brightness = max;
                            }
                        }
                        if (action.equals("start")) {
                            // When the LED is restricted, MainActivity is opened instead of
                            // turning the torch on.
                            if (isLedFree(context)) {
                                startWithWidget(context, mode, wId, vibrate, notification, notificationText, brightness, caughtIntent, screenOn, timeout, exsff);
                            } else {
                                launchMainActivity(context);
                            }
                        } else if (action.equals("toggle")) {
                            // Toggling a torch that is already on changes the level instead of
                            // turning it off when a new valid brightness is given; a request
                            // matching the current level turns it off.
                            if (FlashMode.isOn(context)) {
                                if (isLedFree(context)
                                        && brightness > 0 && FlashMode.getLevel(context) != brightness) {
                                    if (vibrate) {
                                        VibrationHelper.vibrate(context);
                                    }
                                    // Any light held by LightManager is released before the new
                                    // level is applied.
                                    LightHolder holder = LightManager.getHolder(context, false);
                                    if (holder.light != null) {
                                        holder.light.release(context, null);
                                    }
                                    // A timeout of 0 or more schedules the off; the default -1
                                    // leaves it alone.
                                    if (timeout >= 0) {
                                        mode.scheduleOff(context, timeout, vibrate, false);
                                    }
                                    mode.setLevel(context, brightness, true);
                                    FlashMode.turnOffIfOn(context, screenOn);
                                    mode.setScreenOffListener(context, exsff);
                                    updateWidget(context, true, wId, brightness, caughtIntent);
                                } else {
                                    stopWithWidget(context, mode, wId, vibrate, brightness, caughtIntent);
                                }
                            } else if (isLedFree(context)) {
                                startWithWidget(context, mode, wId, vibrate, notification, notificationText, brightness, caughtIntent, screenOn, timeout, exsff);
                            } else {
                                launchMainActivity(context);
                            }
                        } else {
                            // stop and any unrecognised action turn the torch off.
                            stopWithWidget(context, mode, wId, vibrate, brightness, caughtIntent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the flash off first, then opens MainActivity loaded with the Strobe view, passing the
     * pattern and options as extras; vibration comes after the launch.
     */
    private static void startStrobeActivity(Context context, ArrayList<Integer> stateList, boolean vibrate, int timeout, boolean repeat, boolean ext, boolean over, boolean turn, boolean excluded, boolean nua, int loadContext, boolean exsff) {
        FlashMode.getInstance().turnOffNow(context);
        Intent activity = new Intent(context, MainActivity.class);
        activity.putExtra("tf_load", Strobe.class.getSimpleName());
        activity.putExtra("tf_over_ls", over);
        activity.putExtra("tf_turn_ls", turn);
        activity.putExtra("tf_load_ctx", loadContext);
        activity.putExtra("exsff", exsff);
        activity.putExtra("states", stateList);
        activity.putExtra("repeat", repeat);
        activity.putExtra("timeout", timeout);
        activity.putExtra("exit", ext);
        activity.putExtra("vibrate", vibrate);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (excluded) activity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (nua) activity.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(activity);
        if (vibrate) VibrationHelper.vibrate(context);
    }

    /**
     * The widget is shown as off first. Vibration is checked before turnOffNow, so it happens only
     * if the light was actually on. A positive brightness is then applied with setLevel's flag
     * false.
     */
    private static void stopWithWidget(Context context, FlashMode mode, int wId, boolean vibrate, int brightness, Intent caughtIntent) {
        updateWidget(context, false, wId, 0, caughtIntent);
        if (vibrate && FlashMode.isOn(context)) {
            VibrationHelper.vibrate(context);
        }
        mode.turnOffNow(context);
        if (brightness > 0) {
            mode.setLevel(context, brightness, false);
        }
    }

    /**
     * Marks the widget on before switching, then reverts it to off, without the original intent,
     * if the torch did not come on.
     */
    private static void startWithWidget(Context context, FlashMode mode, int wId, boolean vibrate, boolean notification, String notificationText, int brightness, Intent caughtIntent, boolean screenOn, int timeout, boolean exsff) {
        updateWidget(context, true, wId, brightness, caughtIntent);
        if (vibrate) {
            VibrationHelper.vibrate(context);
        }
        if (brightness > 0) {
            mode.setLevel(context, brightness, false);
        }
        mode.switchOnWithOptions(context, true, notification, notificationText, false, screenOn, timeout, vibrate, exsff);
        if (!FlashMode.isOn(context)) {
            updateWidget(context, false, wId, brightness, null);
        }
    }

    /**
     * A restricted LED sends the user to MainActivity after turnOffIfNotOn. Otherwise any attached
     * strobe is finished, with skipNextOff called first, and the pattern runs as a FlashMode task.
     */
    private static void applyStrobe(Context context, FlashMode mode, ArrayList<Integer> stateList, boolean vibrate, boolean notification, String notificationText, boolean screenOn, int timeout, boolean repeat, boolean exsff) {
        if (!isLedFree(context)) {
            mode.turnOffIfNotOn(context);
            launchMainActivity(context);
        } else {
            if (vibrate) {
                VibrationHelper.vibrate(context);
            }
            if (Strobe.isAttached()) {
                mode.skipNextOff();
                Strobe.finishAttached();
            }
            mode.startOnWithTask(context, stateList, false, notification, notificationText, screenOn, repeat, timeout, vibrate, exsff);
        }
    }

    /**
     * Finishes an attached strobe if there is one, otherwise turns the flash off; never both.
     */
    private static void stopFlashing(Context context, boolean vibrate) {
        if (vibrate) VibrationHelper.vibrate(context);
        if (Strobe.isAttached()) Strobe.finishAttached();
        else FlashMode.getInstance().turnOffNow(context);
    }

    /**
     * Widget update with mode 2, used by all torch paths; the load path uses mode 1.
     */
    private static void updateWidget(Context context, boolean on, int wId, int brightness, Intent caughtIntent) {
        WidgetProvider.updateWidgets(context, 2, on, wId, brightness, caughtIntent);
    }

    /**
     * Writes a fixed four-entry st_d pattern, replacing any value already present, so the strobe
     * branch finds a list instead of stopping.
     */
    private static void putStrobePattern(Intent intent) {
        ArrayList<Integer> list = new ArrayList<>(4);
        list.add(-1);
        list.add(0);
        list.add(-1);
        list.add(0);
        intent.putIntegerArrayListExtra("st_d", list);
    }

    private static boolean isLedFree(Context context) {
        return !LEDLight.isRestricted(context);
    }

    /**
     * Opens MainActivity with load context 4 and tf_over_ls true; used whenever the LED is
     * restricted.
     */
    private static void launchMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tf_load_ctx", 4);
        intent.putExtra("tf_over_ls", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
