/*
 * Sends API broadcasts built by TestKit.api against a faked torch and checks the torch state, the
 * API_UPDATE replies and the activities started. It covers start, toggle and stop, and timeouts
 * that switch the LED off or finish the opened light. It also covers delayed loads, strength
 * levels through LevelTorch, and config requests. anyl falls back to the Strobe screen light when
 * there is no LED, and strobe record lists run on the LED in the background or open Strobe.
 */
package org.solbetro.flashlight.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraManager;

import com.devuni.tfclient.config.TFConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.views.ScreenLight;
import org.solbetro.flashlight.views.Strobe;

/**
 * The broadcast API, sent as other apps, widgets and the notification send it: the action the
 * manifest declares, with "ip" set to the app's package.
 */
@RunWith(RobolectricTestRunner.class)
public class APIReceiverTest
{
	@Test
	public void startToggleAndStopSwitchTheLed()
	{
		CameraManager cm = addTorch(0);
		// An ip other than the app's own package is ignored, so the torch stays off.
		send(api("start").putExtra("ip", "other.app"));
		assertFalse(torch(cm));

		send(api("start"));
		assertTrue(torch(cm));
		// la is 1 after switching on and 2 after switching off.
		assertEquals(1, lastUpdate().getIntExtra("la", 0));
		send(api("toggle"));
		assertFalse(torch(cm));
		assertEquals(2, lastUpdate().getIntExtra("la", 0));
		send(api("toggle"));
		assertTrue(torch(cm));
		send(api("stop"));
		assertFalse(torch(cm));
	}

	@Test
	public void ledTimeoutSwitchesOffAndClearsTheNotifications()
	{
		CameraManager cm = addTorch(0);
		NotificationManager nm = app().getSystemService(NotificationManager.class);
		nm.notify(1, new Notification());
		// A 1000 ms timeout leaves the torch on at 900 ms and turns it off by 1100 ms.
		send(api("start").putExtra("tout", 1000).putExtra("vibrate", true));
		assertTrue(torch(cm));
		idle(900);
		assertTrue(torch(cm));
		// The notification posted before the request survives until the timeout, which clears it
		// together with the light.
		assertEquals(1, shadowOf(nm).size());
		idle(200);
		assertFalse(torch(cm));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void loadOpensTheLightAndItsTimeoutClosesIt()
	{
		send(api("load").putExtra("tf_load", "ScreenLight").putExtra("tout", 2000).putExtra("vibrate", true).putExtra("exr", true));
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ScreenLight", i.getStringExtra("tf_load"));
		// Sent with exr, the started intent excludes the activity from recents.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);

		// Robolectric only records the started intent, so the test launches it by hand.
		Activity a = launch(i).get();
		idle();
		assertNotNull(find(a, ScreenLight.class));
		assertEquals("ScreenLight", lastUpdate().getStringExtra("rn"));
		// A 2000 ms timeout: not finishing after 1500 ms of looper time, finishing by 2100 ms.
		idle(1500);
		assertFalse(a.isFinishing());
		idle(600);
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadWithDelayStartsTheActivityLater() throws Exception
	{
		send(api("load").putExtra("tf_load", "ScreenLight").putExtra("delay", 300));
		assertNull(shadowOf(app()).getNextStartedActivity());
		Intent started = null;

		// The loop sleeps in real time without running the looper, polling every 20 ms for at most
		// about five seconds.
		for (int t = 0; t < 250 && (started = shadowOf(app()).getNextStartedActivity()) == null; t++)
			Thread.sleep(20);

		// If nothing started in time, started is null and this throws NullPointerException.
		assertEquals("ScreenLight", started.getStringExtra("tf_load"));
	}

	@Test
	@Config(shadows = LevelTorch.class)
	public void toggleWithAnotherBrightnessOnlyChangesTheLevel()
	{
		CameraManager cm = addTorch(3);
		// The torch is lit at the requested level 2 of the three that addTorch(3) gives.
		send(api("start").putExtra("brightness", 2));
		assertEquals(2, LevelTorch.level);
		// A toggle with a different brightness keeps the torch on and only changes the level; a
		// toggle with the same brightness then switches it off.
		send(api("toggle").putExtra("brightness", 3));
		assertTrue(torch(cm));
		assertEquals(3, LevelTorch.level);
		send(api("toggle").putExtra("brightness", 3));
		assertFalse(torch(cm));
	}

	@Test
	public void loadConfigAnswersTheRequester()
	{
		addTorch(0);
		send(api("load_c"));
		// Without p and rid, no reply is broadcast.
		assertNull(lastUpdate());

		send(api("load_c").putExtra("p", "some.client").putExtra("rid", 7));
		Intent r = lastUpdate();
		// The reply goes to package p with type 2, echoes the request's rid, and carries an
		// enabled config in lcfg because a torch exists.
		assertEquals("some.client", r.getPackage());
		assertEquals(2, r.getIntExtra("t", 0));
		assertEquals(7, r.getIntExtra("rid", 0));
		assertTrue(((TFConfig) r.getParcelableExtra("lcfg")).isEnabled());
	}

	@Test
	public void anyLightIsAScreenLightWithoutLedAndTheLedWithOne()
	{
		send(api("anyl").putExtra("anyl_a", "start"));
		Intent i = shadowOf(app()).getNextStartedActivity();
		// With no LED, anyl start opens the Strobe screen light.
		assertEquals("Strobe", i.getStringExtra("tf_load"));
		ActivityController<MainActivity> c = launch(i);
		idle();
		assertNotNull(find(c.get(), Strobe.class));
		idle(1100);
		// A toggle sent after 1100 ms finishes the open activity.
		send(api("anyl").putExtra("anyl_a", "toggle"));
		assertTrue(c.get().isFinishing());
		// Built by launch rather than start, so the test destroys it itself.
		c.pause().stop().destroy();

		CameraManager cm = addTorch(0);
		send(api("anyl").putExtra("anyl_a", "start"));
		assertTrue(torch(cm));
		// With an LED, anyl lights the torch and starts no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		send(api("anyl").putExtra("anyl_a", "stop"));
		assertFalse(torch(cm));
	}

	@Test
	@Config(shadows = LevelTorch.class)
	public void strobeRunsLedRecordsInTheBackgroundAndScreenRecordsInStrobe()
	{
		CameraManager cm = addTorch(3);
		// 100 ms lit, 100 ms dark, once; the first step waits 500 ms.
		send(api("strobe").putIntegerArrayListExtra("st_d", records(100, 1, 0, 1, 100, 0, 0, 0)));
		// This list runs on the LED: no activity starts, and FlashMode's task is running.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(FlashMode.getInstance().isTaskRunning());
		// Lit by 550 ms, dark 100 ms later, and after another 100 ms the single pass is over and
		// FlashMode is off.
		idle(550);
		assertTrue(torch(cm));
		idle(100);
		assertFalse(torch(cm));
		idle(100);
		assertFalse(FlashMode.isOn(app()));

		// Repeating with "tg": a second request stops it; one without records stops the light.
		send(api("strobe").putIntegerArrayListExtra("st_d", records(100, 1, 0, 1, 100, 0, 0, 0)).putExtra("rep", true).putExtra("tg", true));
		idle(2000);
		assertTrue(FlashMode.getInstance().isTaskRunning());
		send(api("strobe").putIntegerArrayListExtra("st_d", records(100, 1, 0, 1, 100, 0, 0, 0)).putExtra("rep", true).putExtra("tg", true));
		assertFalse(FlashMode.isOn(app()));
		send(api("start"));
		send(api("strobe"));
		assertFalse(torch(cm));

		// This list differs in its third value and opens Strobe instead, passing all eight records
		// as states and rep as repeat.
		send(api("strobe").putIntegerArrayListExtra("st_d", records(100, 1, 1, 1, 100, 0, 0, 0)).putExtra("rep", true));
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals("Strobe", i.getStringExtra("tf_load"));
		assertEquals(8, i.getIntegerArrayListExtra("states").size());
		assertTrue(i.getBooleanExtra("repeat", false));

		// A later record with the alternate bit keeps a torch with levels in the background.
		send(api("strobe").putIntegerArrayListExtra("st_d", records(100, 1, 1, 1, 100, 0x41, 0, 0)));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(FlashMode.getInstance().isTaskRunning());
	}
}
