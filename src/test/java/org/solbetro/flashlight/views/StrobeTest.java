/*
 * Robolectric tests that start MainActivity on the strobe intent and check, at set points of the
 * clock, the colour the ColorFocusView paints, the torch, the vibrator and whether the activity
 * finishes. start pauses the choreographer, so frames come only as idle moves the clock in 10 ms
 * steps, and every timed check rests on that. runs turns a probe's readings into value:duration
 * text for the torch tests. LevelTorch.level is static, so a test resets it before reading it.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.TestKit;

/**
 * The full-screen strobe player (issue 7, job 1), opened by intent as APIReceiver and the
 * notification open it, and the torch it drives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LevelTorch.class)
public class StrobeTest
{
	/** Lets ms milliseconds pass, with a frame every 10 ms (see start). */
	static void idle(long ms)
	{
		// Steps in whole 10 ms frames, so other counts round up: idle(15) runs two frames, 20 ms.
		for (long t = 0; t < ms; t += 10)
			TestKit.idle(10);
	}

	/** The colour a ColorFocusView / FocusHighlightView paints (it has no getter). */
	static int fill(View v) throws Exception
	{
		// getDeclaredField looks only at the runtime class, not its superclasses, so the view must
		// declare fillColor itself.
		java.lang.reflect.Field f = v.getClass().getDeclaredField("fillColor");
		f.setAccessible(true);
		return f.getInt(v);
	}

	/**
	 * Starts MainActivity with the intent. Frames wait for idle (Robolectric otherwise moves the
	 * clock on by itself while views animate, which would blur the players' timing).
	 */
	static ActivityController<MainActivity> start(Intent i)
	{
		// Set before launch, so the activity's first frames already wait for idle; nothing here
		// unpauses it again.
		ShadowChoreographer.setPaused(true);
		return launch(i);
	}

	static Activity open(Intent extras)
	{
		// putExtras copies only the extras of the given intent; its action and component are
		// ignored.
		return start(load("Strobe").putExtras(extras)).get();
	}

	static long vibrated()
	{
		return shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds();
	}

	/**
	 * What probe reads over ms milliseconds, sampled every 10 ms, as runs " value:ms" timed by the
	 * clock (the first run is cut at the start).
	 */
	static String runs(Callable<Object> probe, int ms) throws Exception
	{
		// A run is written only when the value changes, so the run still going at the end is
		// dropped: a probe reading A for 30 ms and then B, over ms = 50, gives " A:30 " with no B
		// run. Durations are multiples of 10 ms.
		StringBuilder b = new StringBuilder();
		Object last = probe.call();
		long start = SystemClock.uptimeMillis(), end = start + ms;
		while (SystemClock.uptimeMillis() < end)
		{
			idle(10);
			Object now = probe.call();
			// The probe must not return null, since equals is called on each new reading.
			if (!now.equals(last))
			{
				long t = SystemClock.uptimeMillis();
				b.append(' ').append(last).append(':').append(t - start);
				start = t;
				last = now;
			}
		}
		// The trailing space closes the last run, so a pattern with spaces on both sides matches
		// whole runs only.
		return b.append(' ').toString();
	}

	/** The strobe surface's colours, as runs. */
	static String colours(Activity a, int ms) throws Exception
	{
		final ColorFocusView surface = find(a, ColorFocusView.class);
		// Hex text makes readings compare as strings; Color.RED reads as "ffff0000".
		return runs(() -> Integer.toHexString(fill(surface)), ms);
	}

	/** The torch, as runs of true (lit) and false. */
	static String led(CameraManager cm, int ms) throws Exception
	{
		return runs(() -> torch(cm), ms);
	}

	/**
	 * Two 1500 ms records, red then blue, played once: the checks at 1200, 2700 and 4200 ms fall
	 * in red, in blue and after both, and the buzz comes only with the finish.
	 */
	@Test
	public void intentPlaysTheRecordsOnceThenFinishesWithABuzz() throws Exception
	{
		Activity a = open(new Intent().putIntegerArrayListExtra("states", records(1500, 0, Color.RED, -1, 1500, 0, Color.BLUE, -1))
			.putExtra("vibrate", true));
		ColorFocusView surface = find(a, ColorFocusView.class);
		idle(1200);
		assertEquals(Color.RED, fill(surface));
		idle(1500);
		assertEquals(Color.BLUE, fill(surface));
		assertFalse(a.isFinishing());
		assertEquals(0, vibrated());
		idle(1500);
		assertTrue(a.isFinishing());
		assertTrue(vibrated() > 0);
	}

	/**
	 * Without exit a tap changes nothing; the 2000 ms records repeat, so 1200, 3200 and 5200 ms
	 * read red, blue and red again, and only the check past the 7000 ms timeout finds the activity
	 * finishing.
	 */
	@Test
	public void withoutExitATapDoesNothingAndTheTimeoutEndsARepeatingRun() throws Exception
	{
		Activity a = open(new Intent().putIntegerArrayListExtra("states", records(2000, 0, Color.RED, -1, 2000, 0, Color.BLUE, -1))
			.putExtra("repeat", true).putExtra("timeout", 7000));
		ColorFocusView surface = find(a, ColorFocusView.class);
		idle(1200);
		surface.performClick();
		assertEquals(Color.RED, fill(surface));
		idle(2000);
		assertEquals(Color.BLUE, fill(surface));
		idle(2000);
		assertEquals(Color.RED, fill(surface));
		assertFalse(a.isFinishing());
		idle(2000);
		assertTrue(a.isFinishing());
	}

	/**
	 * The second value of a record lights the torch at 1 and darkens it at 0: lit at 1200 ms, dark
	 * at 3200, lit again at 5200. With exit the tap finishes the activity, and the torch is
	 * checked dark only after destroy.
	 */
	@Test
	public void torchRecordsFlashTheLedUntilATapEndsTheRun() throws Exception
	{
		CameraManager cm = addTorch(1);
		Intent i = load("Strobe").putExtra("exit", true).putExtra("repeat", true)
			.putIntegerArrayListExtra("states", records(2000, 1, 0, -1, 2000, 0, 0, -1));
		ActivityController<MainActivity> c = start(i);
		ColorFocusView surface = find(c.get(), ColorFocusView.class);
		idle(1200);
		assertTrue(torch(cm));
		idle(2000);
		assertFalse(torch(cm));
		idle(2000);
		assertTrue(torch(cm));
		surface.performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertFalse(torch(cm));
	}

	@Test
	public void anOutsideTorchTaskTakesTheRunOverAndGoesOnWhenATapHasClosedTheStrobe() throws Exception
	{
		CameraManager cm = addTorch(3);
		ActivityController<MainActivity> c = start(load("Strobe").putExtra("exit", true)
			.putIntegerArrayListExtra("states", records(2000, 1, 0, -1, 2000, 0, 0, -1)));
		idle(1200);
		// Another app's torch records take the torch over and stop the run.
		send(api("strobe").putExtra("rep", true).putIntegerArrayListExtra("st_d", records(300, 1, 0, 1, 300, 0, 0, 0)));
		find(c.get(), ColorFocusView.class).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// 1500 ms of sampling leaves room for whole 300 ms runs, since the first run is cut at the
		// start and the last is dropped.
		String runs = led(cm, 1500);
		assertTrue(runs, runs.contains(" true:300 false:300 "));
	}

	@Test
	public void aTorchRecordSetsItsBrightnessUpToTheTorchMaximum() throws Exception
	{
		CameraManager cm = addTorch(5);
		// Reset because the field is static and shared between tests. The test expects the fourth
		// value 2 to give level 3, and 9 to be held at 5, the maximum set by addTorch(5).
		LevelTorch.level = 0;
		open(new Intent().putIntegerArrayListExtra("states", records(1000, 1, 0, 2, 1000, 1, 0, 9, 1000, 0, 0, -1)));
		idle(1200);
		assertTrue(torch(cm));
		assertEquals(3, LevelTorch.level);
		idle(1000);
		assertEquals(5, LevelTorch.level);
		idle(1000);
		assertFalse(torch(cm));
	}

	/**
	 * A tap shows the system bars (visibility 0) instead of finishing, and the immersive flags are
	 * back by 3100 ms; the white stays through pause, and only stop finishes the activity.
	 */
	@Test
	public void notificationScreenLightSurvivesATapAndKeepsItsColourWhenLeft() throws Exception
	{
		// As the notification's screen light opens it (through APIReceiver): one steady white record.
		ActivityController<MainActivity> c = start(load("Strobe")
			.putExtra("tf_load_ctx", 5).putExtra("exsff", true).putIntegerArrayListExtra("states", records(-1, 0, -1, -1)));
		ColorFocusView surface = find(c.get(), ColorFocusView.class);
		idle(1000);
		assertEquals(Color.WHITE, fill(surface));
		Strobe strobe = find(c.get(), Strobe.class);
		int immersive = strobe.getSystemUiVisibility();
		assertTrue(immersive != View.SYSTEM_UI_FLAG_VISIBLE);
		surface.performClick();
		assertFalse(c.get().isFinishing());
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, strobe.getSystemUiVisibility());
		idle(3100);
		assertEquals(immersive, strobe.getSystemUiVisibility());
		c.windowFocusChanged(true).pause();
		assertEquals(Color.WHITE, fill(surface));
		c.stop();
		assertTrue(c.get().isFinishing());
	}
}
