/*
 * Starts CuttingEdgeNotificationService under Robolectric and feeds it battery readings, either as
 * sticky ACTION_BATTERY_CHANGED broadcasts or through direct onBatteryChanged calls. It inflates
 * the ongoing notification's content view to read the percentage, status, time left and background
 * drawable. It checks which light buttons appear with and without a flash camera, that the LED
 * button switches the torch and the screen button opens Strobe, and that destroying the service
 * removes the notification for good.
 */
package org.solbetro.flashlight.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.devuni.battery.BatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import org.solbetro.flashlight.R;

/**
 * The ongoing notification, as the app starts its service.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest
{
	static void battery(int level, int status)
	{
		// Sticky, so a receiver registered later still gets the last reading; with a scale of 100
		// the level is the percentage.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
		idle();
	}

	static ServiceController<CuttingEdgeNotificationService> start()
	{
		// The looper runs after create so the first notification is posted before shown() reads
		// it.
		ServiceController<CuttingEdgeNotificationService> sc = Robolectric.buildService(CuttingEdgeNotificationService.class).create();
		idle();
		return sc;
	}

	/**
	 * The notification as the status bar would draw it.
	 */
	static View shown()
	{
		NotificationManager nm = app().getSystemService(NotificationManager.class);
		// Exactly one notification must exist, so an update has to replace the old one, not add
		// another.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Applying contentView without a parent builds the views the status bar would show. Each
		// call gives a fresh copy, so a later reading needs another call.
		return n.contentView.apply(app(), null);
	}

	static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int background(View v)
	{
		// Tells the backgrounds apart by the drawable resource each was created from.
		return shadowOf(v.findViewById(R.id.not_bat_i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheBatteryAndTogglesTheLedUntilStopped()
	{
		// addTorch(0) gives a flash without strength levels.
		CameraManager cm = addTorch(0);
		battery(55, BatteryManager.BATTERY_STATUS_CHARGING);
		ServiceController<CuttingEdgeNotificationService> sc = start();
		View v = shown();
		assertEquals("55%", text(v, R.id.not_bat_per));
		assertEquals("Charging", text(v, R.id.not_bat_stat));
		// With a flash present, not_b_3, the screen-light button of the next test, is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.not_b_3).getVisibility());

		// The click runs the button's pending intent, and idle lets it switch the torch on.
		v.findViewById(R.id.not_b_1).performClick();
		idle();
		assertTrue(torch(cm));

		battery(8, BatteryManager.BATTERY_STATUS_DISCHARGING);
		v = shown();
		assertEquals("8%", text(v, R.id.not_bat_per));
		assertEquals("On battery", text(v, R.id.not_bat_stat));
		// A reading of 8% gets the critical background.
		assertEquals(R.drawable.not_bat_bg_crit, background(v));

		sc.destroy();
		assertTrue(shadowOf(sc.get()).isForegroundStopped());
		assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		// A new sticky reading after destroy posts no notification again.
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void withoutLedOnlyTheScreenLightIsOffered()
	{
		battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		start();
		View v = shown();
		assertEquals(View.GONE, v.findViewById(R.id.not_b_1).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.not_b_2).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.not_b_3).getVisibility());

		v.findViewById(R.id.not_b_3).performClick();
		idle();
		Intent i = shadowOf(app()).getNextStartedActivity();
		// The launch carries tf_load_ctx 5 and excludes the activity from recents.
		assertEquals("Strobe", i.getStringExtra("tf_load"));
		assertEquals(5, i.getIntExtra("tf_load_ctx", 0));
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
	}

	@Test
	public void timeLeftAndLevelColourFollowTheReading()
	{
		ServiceController<CuttingEdgeNotificationService> sc = start();
		long min = 60000;
		// 26 h 5 min shows as "1 d 02 h" with the minutes dropped, 90 min as "1 h 30 min", 0 as
		// empty text and -1 as "Calculating…".
		long[] left = { (26 * 60 + 5) * min, 90 * min, 5 * min, 0, -1 };
		String[] shown = { "1 d 02 h", "1 h 30 min", "5 min", "", "Calculating…" };
		int[] level = { 10, 20, 89, 90, 100 };
		// Paired with the levels above: 10 is critical, 20 warning, 89 plain, and 90 and 100 ok,
		// so the ok background starts between 89 and 90.
		int[] bg = { R.drawable.not_bat_bg_crit, R.drawable.not_bat_bg_warn, R.drawable.not_bat_bg, R.drawable.not_bat_bg_ok, R.drawable.not_bat_bg_ok };
		for (int k = 0; k < left.length; k++)
		{
			BatteryInfo info = new BatteryInfo();
			info.level = level[k];
			info.timeLeft = left[k];
			info.status = BatteryManager.BATTERY_STATUS_UNKNOWN;
			sc.get().onBatteryChanged(info);
			View v = shown();
			assertEquals(shown[k], text(v, R.id.not_bat_left));
			assertEquals(bg[k], background(v));
			// An unknown status shows as "--".
			assertEquals("--", text(v, R.id.not_bat_stat));
		}
	}
}
