package org.solbetro.flashlight.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.brightness.PackageMonitor;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.LightSourceButton;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.ui.db.ViewDatabase;

/**
 * Shared steps of the light-source, view-database, plugin and package-event tests (not a test).
 */
public final class SourcesKit
{
	public static final String PLUGIN = "org.solbetro.flashlight.plugin";

	/**
	 * Robolectric keeps static fields from test to test; a new process starts with these cleared.
	 */
	public static void freshProcess() throws Exception
	{
		set(ViewDatabase.class, "instance", null);
		set(ViewDatabase.class, "instanceCount", 0);
		set(PackageMonitor.class, "pendingCount", 0);
		set(PackageMonitor.class, "instance", null);
		set(PackageMonitor.class, "handler", null);
		set(PluginView.class, "versionCache", null);
		OverlayHost.created = false;
		org.solbetro.flashlight.plugin.TFView.mode = 2;
		org.solbetro.flashlight.plugin.TFView.sdk = 0;
		org.solbetro.flashlight.plugin.TFView.fail = false;
		org.solbetro.flashlight.plugin.TFView.codes.clear();
		org.solbetro.flashlight.plugin.TFView.answer = null;
	}

	private static void set(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Application ctx()
	{
		return RuntimeEnvironment.getApplication();
	}

	public static ActivityController<MainActivity> start(Intent intent)
	{
		ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		return ac;
	}

	/**
	 * Lets the app's worker threads (saves, scans, icon files) finish, then runs the main looper
	 * with a second of animation time.
	 */
	public static void settle()
	{
		for (int round = 0; round < 2; round++)
		{
			for (int i = 0; i < 250 && busy(); i++)
			{
				try
				{
					Thread.sleep(20);
				}
				catch (InterruptedException e)
				{
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
	}

	private static boolean busy()
	{
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
		{
			if (!e.getKey().getName().startsWith("Thread-") || !e.getKey().isAlive())
				continue;
			if (e.getValue().length == 0)
				return true;
			for (StackTraceElement s : e.getValue())
				if (s.getClassName().startsWith("org.solbetro.flashlight"))
					return true;
		}
		return false;
	}

	public static <T extends View> ArrayList<T> find(View v, Class<T> c)
	{
		ArrayList<T> out = new ArrayList<T>();
		collect(v, c, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> c, ArrayList<T> out)
	{
		if (!v.isShown())
			return;
		if (c.isInstance(v))
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), c, out);
	}

	/**
	 * The light shown on top.
	 */
	public static BaseFlashlightView shown(MainActivity a)
	{
		ArrayList<BaseFlashlightView> views = find(a.getWindow().getDecorView(), BaseFlashlightView.class);
		return views.get(views.size() - 1);
	}

	public static void openList(MainActivity a)
	{
		a.getViewManager().getTorchButton().performClick();
		settle();
	}

	/**
	 * The list's buttons as named, in their grid order.
	 */
	public static ArrayList<String> listed(MainActivity a)
	{
		ArrayList<LightSourceButton> buttons = find(a.getWindow().getDecorView(), LightSourceButton.class);
		buttons.sort((x, y) -> x.getPosition() - y.getPosition());
		ArrayList<String> names = new ArrayList<String>();
		for (LightSourceButton b : buttons)
			names.add(b.getEntryId());
		return names;
	}

	public static LightSourceButton button(MainActivity a, String refName)
	{
		for (LightSourceButton b : find(a.getWindow().getDecorView(), LightSourceButton.class))
			if (b.getEntryId().equals(refName))
				return b;
		return null;
	}

	public static ArrayList<String> stored(MainActivity a)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Object e : a.getViewManager().getViewManager().getEntries())
			names.add(((DataEntry) e).getRefName());
		return names;
	}

	/**
	 * Installs a package; signed, it carries the app's own signature.
	 */
	public static void install(String pkg, int version, boolean signed)
	{
		PackageManager pm = ctx().getPackageManager();
		Signature[] sig = { new Signature("0a0b0c") };
		shadowOf(pm).getInternalMutablePackageInfo(ctx().getPackageName()).signatures = sig;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		if (signed)
			pi.signatures = sig;
		shadowOf(pm).installPackage(pi);
	}

	/**
	 * Sent as Android sends it: to the registered receivers, and to the manifest receivers the
	 * package manager resolves (Robolectric registers those without their data scheme).
	 */
	public static void packageEvent(String action, String pkg, boolean replacing) throws Exception
	{
		Intent i = new Intent(action, Uri.fromParts("package", pkg, null));
		if (replacing)
			i.putExtra(Intent.EXTRA_REPLACING, true);
		ctx().sendBroadcast(i);
		for (ResolveInfo r : ctx().getPackageManager().queryBroadcastReceivers(i, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance()).onReceive(ctx(), i);
		settle();
	}
}
