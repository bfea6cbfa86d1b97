/*
 * Watches package add and remove broadcasts through a PackageReceiver registered by the
 * constructor and routes each one to handlePackageEvent. With a monitor, an event becomes a
 * setState call carrying the package name. Without one, flashlight plugin packages are passed to
 * ViewDatabase directly, and the process is set to end 3000 ms later unless OverlayHost.created.
 * The static onPackageEvent uses the singleton instance and is skipped while pendingCount is
 * non-zero, which lasts from a PackageCountTask run after setListener until release.
 */
package org.solbetro.flashlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.ui.db.ViewDatabase;
import org.solbetro.flashlight.views.BaseFlashlightView;

public final class PackageMonitor extends LightMode {

    private BroadcastReceiver receiver;

    /**
     * Set only by a constructor called with singleton true and cleared by any release, so
     * onPackageEvent may read null here.
     */
    private static PackageMonitor instance;

    private static Handler handler;

    /**
     * Static, so every monitor shares it: each PackageCountTask run adds one and each release with
     * a UI host subtracts one.
     */
    static int pendingCount = 0;
    
    protected PackageMonitor(Context context, boolean singleton) {
        super(3);

        IntentFilter packageActions = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageActions.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED carry a package: URI, so without this
        // scheme the filter would match none of them.
        packageActions.addDataScheme("package");
        
        receiver = new PackageReceiver(this);

        if (singleton)
            instance = this;

        context.registerReceiver(receiver, packageActions);
    }

    public static void onPackageEvent(Context context, Intent intent) {
        if (pendingCount == 0)
            handlePackageEvent(context, intent, instance);
    }

    static void handlePackageEvent(Context context, Intent intent, PackageMonitor monitor) {
        // The data URI has the form package:name, so the scheme-specific part is the package name.
        String pkg = intent.getData().getSchemeSpecificPart();

        // During a replace, a REMOVED event is dropped entirely and an ADDED event only reaches a
        // monitor; no database work or process kill happens.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            if (monitor != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
                monitor.setState(2, 0, pkg, false);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The plugin update is sent for every newly added plugin package, with or without a
            // monitor.
            boolean isPlugin = ViewDatabase.isFlashlightPackage(pkg);
            if (isPlugin)
                BaseFlashlightView.sendPluginUpdate(context, pkg, BaseFlashlightView.isPluginIconsEnabled(context));

            if (monitor != null)
                monitor.setState(1, 0, pkg, false);
            else if (isPlugin) {
                ViewDatabase.getInstance(context);
                ViewDatabase.addPackageToCheck(context, pkg);
                ViewDatabase.release();

                scheduleProcessKill();
            }
        } else {
            // Reached for non-replacing REMOVED broadcasts, the only other action the registered
            // filter admits.
            if (monitor != null)
                monitor.setState(3, 0, pkg, false);
            else if (ViewDatabase.isFlashlightPackage(pkg)) {
                ViewDatabase db = ViewDatabase.getInstance(context);

                // A plugin package that has no entry leaves the database unchanged and unsaved.
                DataEntry entry = db.findEntry(pkg);
                if (entry != null) {
                    db.removeEntry(context, entry);
                    db.saveAll(context, false);
                }

                ViewDatabase.release();

                scheduleProcessKill();
            }
        }
    }

    // Ends the process a few seconds after a package change unless the UI has been created.
    private static void scheduleProcessKill() {
        if (!OverlayHost.created) {
            if (handler == null)
                handler = new ProcessKillHandler();
            else
                handler.removeMessages(0);

            // Each later call drops the pending message 0 first, so the 3000 ms restarts with the
            // latest event: events at 0 and 2000 ms lead to a single check at 5000 ms.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public final void setListener(ModeListener listener) {
        super.setListener(listener);

        OverlayHost host = getUi();
        // Without a host no task is posted and pendingCount is left as it is.
        if (host != null)
            host.post(new PackageCountTask(this));
    }

    @Override
    public final void release(Context context, boolean isUi) {
        context.unregisterReceiver(receiver);
        receiver = null;

        // Undoes the increment made by PackageCountTask, which setListener posts only with a host.
        if (getUi() != null)
            pendingCount--;

        // Afterwards onPackageEvent passes a null monitor, so plugin changes go straight to
        // ViewDatabase.
        instance = null;

        super.release(context, isUi);
    }
}
