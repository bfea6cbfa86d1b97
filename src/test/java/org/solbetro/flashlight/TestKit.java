/*
 * Shared steps for the Robolectric tests. The process rule clears the app's static singletons
 * before each test and destroys, after it, the activities that start began. launch, start and
 * startSettled build MainActivity; idle and settle drive the paused main looper and wait out the
 * app's worker threads. The remaining helpers walk the view tree from a root, synthesize touches,
 * fake a flash camera, installed packages and package broadcasts, and read back what the app
 * broadcast or stored. Only start records its controller, so activities from launch or
 * startSettled are left to the test that built them.
 */
package org.solbetro.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;

import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.brightness.PackageMonitor;
import org.solbetro.flashlight.plugin.TFView;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.LightSourceButton;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.ui.db.ViewDatabase;
import org.solbetro.flashlight.views.BaseFlashlightView;
import org.solbetro.flashlight.views.PluginView;

/**
 * Steps the tests share (not a test).
 */
public final class TestKit
{
	public static final String PLUGIN = "org.solbetro.flashlight.plugin";

	/**
	 * Static so that destroyStarted, which the rule's after() calls, sees every controller that
	 * start added during the test.
	 */
	private static final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	/**
	 * Robolectric's CameraManager lights no torch at a strength level; this one does, and keeps it.
	 */
	@Implements(CameraManager.class)
	public static class LevelTorch extends ShadowCameraManager
	{
		/**
		 * Static because Robolectric creates the shadow instance. freshProcess never resets it, so
		 * a test reads it only after its own torch call has set it.
		 */
		public static int level;

		/**
		 * minSdk = 33 applies the override only on API levels that have this method. The torch is
		 * then marked on through the base shadow's setTorchMode, so torch() reads true.
		 */
		@Implementation(minSdk = 33)
		protected void turnOnTorchWithStrengthLevel(String id, int level)
		{
			LevelTorch.level = level;
			setTorchMode(id, true);
		}
	}

	/**
	 * Clears the static state before each test (freshProcess) and destroys the activities that
	 * start began after it.
	 */
	public static ExternalResource process()
	{
		return new ExternalResource()
		{
			@Override
			protected void before() throws Exception
			{
				// Runs before the test body, so the first activity or service the test builds
				// finds no singleton left from an earlier test.
				freshProcess();
			}

			@Override
			protected void after()
			{
				destroyStarted();
			}
		};
	}

	/**
	 * Robolectric keeps static fields from test to test; a new process starts with these cleared.
	 */
	private static void freshProcess() throws Exception
	{
		set(ViewDatabase.class, "instance", null);
		set(ViewDatabase.class, "instanceCount", 0);
		set(PackageMonitor.class, "pendingCount", 0);
		set(PackageMonitor.class, "instance", null);
		set(PackageMonitor.class, "handler", null);
		set(PluginView.class, "versionCache", null);
		set(FlashMode.class, "instance", null);
		set(FlashMode.class, "keepOn", false);
		// The fields above are written through set, which reaches private fields by reflection;
		// these are assigned directly.
		OverlayHost.created = false;
		// Puts TFView's answers back to their declared starting values and empties what the last
		// test recorded.
		TFView.mode = 2;
		TFView.sdk = 0;
		TFView.fail = false;
		TFView.codes.clear();
		TFView.answer = null;
	}

	/**
	 * Writes a static field by name, private or not. The null target in Field.set works only for
	 * static fields, and a misspelt name throws NoSuchFieldException in the rule's before().
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs every task due now on the main looper without moving its clock forward.
	 */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the looper clock forward by ms and runs each task that falls due, delayed posts
	 * included.
	 */
	public static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static Intent load(String name)
	{
		// An explicit MainActivity intent that names the light to open in its tf_load extra.
		return new Intent(app(), MainActivity.class).putExtra("tf_load", name);
	}

	public static ActivityController<MainActivity> launch(Intent intent)
	{
		// setup() takes the activity through create, start and resume and makes it visible; the
		// looper is not run further here.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Starts MainActivity and runs a second of the main looper; destroyStarted (which the process
	 * rule runs after each test) ends it.
	 */
	public static ActivityController<MainActivity> start(Intent intent)
	{
		// One second of looper time lets delayed posts from startup run. Unlike startSettled, this
		// does not wait for worker threads.
		ActivityController<MainActivity> c = launch(intent);
		started.add(c);
		idle(1000);
		return c;
	}

	public static void destroyStarted()
	{
		// Activities the test already destroyed are skipped; the others go through pause, stop and
		// destroy in lifecycle order.
		for (ActivityController<MainActivity> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
	}

	/**
	 * Starts MainActivity and lets it settle.
	 */
	public static ActivityController<MainActivity> startSettled(Intent intent)
	{
		ActivityController<MainActivity> ac = launch(intent);
		settle();
		return ac;
	}

	/**
	 * Lets the app's worker threads (saves, scans, icon files) finish, then runs the main looper
	 * with a second of animation time.
	 */
	public static void settle()
	{
		// Two rounds, because running the looper can start new worker threads, and the second
		// round waits for those.
		for (int round = 0; round < 2; round++)
		{
			// Polls every 20 ms for at most 250 tries, about five seconds, then runs the looper
			// anyway. An interrupt is swallowed, so polling goes on.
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
			idle(1000);
		}
	}

	private static boolean busy()
	{
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
		{
			// Only live threads with the default Thread-N name are looked at, which are threads
			// created without a name; the looper and test threads are passed over.
			if (!e.getKey().getName().startsWith("Thread-") || !e.getKey().isAlive())
				continue;
			// An empty stack trace gives no way to tell what the thread runs, so it counts as
			// busy.
			if (e.getValue().length == 0)
				return true;
			// Busy only while some frame is in the app's package, so a Thread-N that runs only
			// library code does not hold settle up.
			for (StackTraceElement s : e.getValue())
				if (s.getClassName().startsWith("org.solbetro.flashlight"))
					return true;
		}
		return false;
	}

	/**
	 * The first view, shown or not, that passes the check, or null.
	 */
	private static View first(View v, Predicate<View> check)
	{
		// Pre-order search: a matching parent wins over its children, and the first child subtree
		// with a match wins over the later ones.
		if (check.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View f = first(((ViewGroup) v).getChildAt(i), check);
				if (f != null)
					return f;
			}
		return null;
	}

	public static <T> T find(View v, Class<T> c)
	{
		// c.cast(null) returns null, so no match gives null instead of an exception.
		return c.cast(first(v, c::isInstance));
	}

	public static <T> T find(Activity a, Class<T> c)
	{
		// Searches from the activity window's decor view, so views in other windows, such as
		// dialogs, are not found.
		return find(a.getWindow().getDecorView(), c);
	}

	/**
	 * All shown views of the class.
	 */
	public static <T extends View> ArrayList<T> all(View v, Class<T> c)
	{
		ArrayList<T> out = new ArrayList<T>();
		collect(v, c, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> c, ArrayList<T> out)
	{
		// Unlike first, a hidden view prunes its whole subtree, since isShown is also false for
		// the children of a hidden parent.
		if (!v.isShown())
			return;
		if (c.isInstance(v))
			out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), c, out);
	}

	/**
	 * The view whose text is the given string, or null.
	 */
	public static TextView text(View v, String s)
	{
		// contentEquals compares character content, so styled or spanned text matches a plain
		// string.
		return (TextView) first(v, t -> t instanceof TextView && s.contentEquals(((TextView) t).getText()));
	}

	/**
	 * The settings row whose title is the given text, or null.
	 */
	public static View row(View v, String title)
	{
		TextView t = text(v, title);
		// Takes the title's grandparent as the row, so it depends on the title sitting exactly two
		// levels below the row view.
		return t == null ? null : (View) t.getParent().getParent();
	}

	public static MotionEvent event(int action, float x, float y)
	{
		// Down time and event time are both the current uptime, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	public static void touch(View v, int action, float x, float y)
	{
		v.dispatchTouchEvent(event(action, x, y));
	}

	public static void tap(View v)
	{
		touch(v, MotionEvent.ACTION_DOWN, 150, 200);
		touch(v, MotionEvent.ACTION_UP, 150, 200);
	}

	/**
	 * The light the host shows on top (its view container holds the shown views).
	 */
	public static BaseFlashlightView shown(MainActivity a)
	{
		// The view manager's first child is the view container. Its last child is drawn on top, so
		// the last index is taken; for an empty container, getChildAt returns null and so does
		// this method.
		ViewGroup container = (ViewGroup) a.getViewManager().getChildAt(0);
		return (BaseFlashlightView) container.getChildAt(container.getChildCount() - 1);
	}

	public static AlertDialog dialog()
	{
		// Only a dialog still showing counts, so one dismissed earlier in the test reads as null.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * A torch (a camera with a flash, switched off), with strength levels 1..levels where levels > 1.
	 */
	public static CameraManager addTorch(int levels)
	{
		CameraManager cm = app().getSystemService(CameraManager.class);
		CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		// The maximum strength level is set only for levels > 1, so addTorch(0) or addTorch(1)
		// gives a torch without levels.
		if (levels > 1)
			shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, levels);
		shadowOf(cm).addCamera("0", cc);
		try
		{
			// Records an off state at once, so torch() reads false before the app touches it.
			cm.setTorchMode("0", false);
		}
		catch (CameraAccessException e)
		{
			// A checked exception here means the fixture is broken; it is rethrown unchecked so
			// the test fails.
			throw new AssertionError(e);
		}
		return cm;
	}

	public static boolean torch(CameraManager cm)
	{
		// Reads the state the shadow recorded for camera "0", the only id addTorch adds.
		return shadowOf(cm).getTorchMode("0");
	}

	public static ArrayList<Integer> records(Integer... r)
	{
		// Copied into an ArrayList because putIntegerArrayListExtra takes an ArrayList<Integer>.
		return new ArrayList<Integer>(Arrays.asList(r));
	}

	public static Intent api(String act)
	{
		// The act extra picks the request. APIReceiverTest shows that a request whose ip is not
		// the app's own package is ignored.
		return new Intent("org.solbetro.flashlight.API").putExtra("ip", app().getPackageName()).putExtra("act", act);
	}

	public static void send(Intent i)
	{
		// The looper runs before sending, so earlier posted work is done, and again after, so the
		// receiver has run before the test checks.
		idle();
		app().sendBroadcast(i);
		idle();
	}

	public static Intent lastUpdate()
	{
		// Keeps the last matching intent in sending order, or null if the app never broadcast an
		// update.
		Intent last = null;
		for (Intent b : shadowOf(app()).getBroadcastIntents())
			if ("org.solbetro.flashlight.API_UPDATE".equals(b.getAction()))
				last = b;
		return last;
	}

	public static void openList(MainActivity a)
	{
		// Clicking the torch button opens the list; settle waits out worker threads and runs the
		// looper, so the list is on screen.
		a.getViewManager().getTorchButton().performClick();
		settle();
	}

	/**
	 * The list's buttons as named, in their grid order.
	 */
	public static ArrayList<String> listed(MainActivity a)
	{
		ArrayList<LightSourceButton> buttons = all(a.getWindow().getDecorView(), LightSourceButton.class);
		// Sorted by getPosition, since the order in the view tree need not match the grid order.
		buttons.sort((x, y) -> x.getPosition() - y.getPosition());
		ArrayList<String> names = new ArrayList<String>();
		for (LightSourceButton b : buttons)
			names.add(b.getEntryId());
		return names;
	}

	public static LightSourceButton button(MainActivity a, String refName)
	{
		// Only shown buttons are searched, because all skips hidden views; an unknown name gives
		// null.
		for (LightSourceButton b : all(a.getWindow().getDecorView(), LightSourceButton.class))
			if (b.getEntryId().equals(refName))
				return b;
		return null;
	}

	/**
	 * Long-presses the named button, drags it onto the other's slot (the looper runs between the
	 * moves, as on a device) and lets go; the button stays selected.
	 */
	public static void drag(MainActivity a, String from, String to)
	{
		LightSourceButton b = button(a, from);
		// Only the horizontal offset is used, so the target must share the source's row. An
		// unknown name throws NullPointerException here.
		float dx = button(a, to).getLeft() - b.getLeft();
		touch(b, MotionEvent.ACTION_DOWN, 10, 10);
		// Holding for 700 ms passes the platform's default 500 ms long-press timeout, so the press
		// turns into a drag.
		idle(700);
		// A halfway move with the looper run after it gives an intermediate move event before the
		// final one.
		touch(b, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10);
		idle();
		touch(b, MotionEvent.ACTION_MOVE, 10 + dx, 10);
		idle();
		touch(b, MotionEvent.ACTION_UP, 10 + dx, 10);
		settle();
	}

	public static ArrayList<String> stored(MainActivity a)
	{
		ArrayList<String> names = new ArrayList<String>();
		// Each entry is cast to DataEntry, giving the stored ref names in the database's order.
		for (Object e : a.getViewManager().getViewDatabase().getEntries())
			names.add(((DataEntry) e).getRefName());
		return names;
	}

	/**
	 * Installs a package; signed, it carries the app's own signature.
	 */
	public static void install(String pkg, int version, boolean signed)
	{
		PackageManager pm = app().getPackageManager();
		Signature[] sig = { new Signature("0a0b0c") };
		// The app's own package gets the signature first, so a signed package's signature matches
		// it; an unsigned package has no signatures at all.
		shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = sig;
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
		// The data URI is package:<pkg>, as Android's package broadcasts carry it. EXTRA_REPLACING
		// is added only when replacing is true.
		Intent i = new Intent(action, Uri.fromParts("package", pkg, null));
		if (replacing)
			i.putExtra(Intent.EXTRA_REPLACING, true);
		app().sendBroadcast(i);
		// Each resolved receiver is built by reflection through its public no-argument constructor
		// and called on the test thread; a receiver without such a constructor throws here.
		for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(i, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance()).onReceive(app(), i);
		settle();
	}
}
