/*
 * Runs DaydreamService through the dream lifecycle by hand and checks that the daydream
 * preferences set interactivity, full screen and screen brightness. Taps change the stored colour
 * and add sparks only while the dream is interactive and dreaming. It also checks that
 * DaydreamActivity's settings rows store each toggle and that its preview answers taps only once
 * interactive is on.
 */
package org.solbetro.flashlight.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.solbetro.flashlight.TestKit.*;
import static org.solbetro.flashlight.views.ColorLightTest.RED;

import android.app.Activity;
import android.content.SharedPreferences;
import android.service.dreams.DreamService;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.solbetro.flashlight.views.widgets.SparkView;

/**
 * Jobs 2 and 3: the daydream as the system runs it, and its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DaydreamTest
{
	/**
	 * Mode 0 is MODE_PRIVATE.
	 */
	static SharedPreferences prefs()
	{
		return app().getSharedPreferences("daydream", 0);
	}

	/**
	 * The live sparks of the view's SparkView.
	 */
	public static int sparks(SparkView view) throws Exception
	{
		// Reads the private sparks list by reflection, so this breaks if the field is renamed or
		// stops being a List.
		Field f = SparkView.class.getDeclaredField("sparks");
		f.setAccessible(true);
		return ((List) f.get(view)).size();
	}

	/**
	 * The dream as the system starts it: its window (from the dream activity Android opens) comes
	 * first, then the attach and the start of dreaming.
	 */
	static DaydreamService dream() throws Exception
	{
		DaydreamService dream = Robolectric.buildService(DaydreamService.class).create().get();
		// onWindowCreated is not public on DreamService, so it is called by reflection; a
		// throwaway Activity supplies a real window for the dream.
		Method created = DreamService.class.getDeclaredMethod("onWindowCreated", Window.class);
		created.setAccessible(true);
		created.invoke(dream, Robolectric.buildActivity(Activity.class).setup().get().getWindow());
		dream.onAttachedToWindow();
		dream.onDreamingStarted();
		// Runs the posts from attach and dreaming start before the test inspects the view.
		idle();
		return dream;
	}

	@Test
	public void dreamShowsTheColourLightAsStored() throws Exception
	{
		DaydreamService dream = dream();
		// With nothing stored, the dream is not interactive, not full screen and keeps the screen
		// bright.
		assertFalse(dream.isInteractive());
		assertFalse(dream.isFullscreen());
		assertTrue(dream.isScreenBright());
		DaydreamView view = find(dream.getWindow().getDecorView(), DaydreamView.class);
		assertNotNull(find(view, SparkView.class));
		// Not interactive: the touch is left to the dream, which wakes.
		assertFalse(view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 200)));
		assertFalse(prefs().contains("color"));
		// Stopped and detached in system order before a second dream is built from new
		// preferences.
		dream.onDreamingStopped();
		dream.onDetachedFromWindow();

		// commit writes synchronously, so the next dream() reads the new values.
		prefs().edit().putBoolean("interactive", true).putBoolean("fullscreen", true).putBoolean("highbrightness", false).commit();
		dream = dream();
		assertTrue(dream.isInteractive());
		assertTrue(dream.isFullscreen());
		assertFalse(dream.isScreenBright());
		view = find(dream.getWindow().getDecorView(), DaydreamView.class);
		SparkView sparkView = find(view, SparkView.class);
		tap(view);
		// One tap moves the stored colour to RED; because the default is 0, a missing key fails
		// the assertion.
		assertEquals(RED, prefs().getInt("color", 0));
		// Sparks run while dreaming: the tap added a glow.
		assertEquals(1, sparks(sparkView));
		// Once dreaming has stopped, a tap adds no spark, so the count stays at 1.
		dream.onDreamingStopped();
		tap(view);
		assertEquals(1, sparks(sparkView));
	}

	@Test
	public void settingsStoreEachToggleAndThePreviewFollowsInteractive()
	{
		DaydreamActivity a = Robolectric.buildActivity(DaydreamActivity.class).setup().get();
		View decor = a.getWindow().getDecorView();
		DaydreamView preview = find(decor, DaydreamView.class);
		assertNotNull(row(decor, "Colors"));
		// The panel leaves a margin of the preview free.
		touch(preview, MotionEvent.ACTION_DOWN, 3, 200);
		touch(preview, MotionEvent.ACTION_UP, 3, 200);
		// Interactive is still off, so the tap stores no colour.
		assertFalse(prefs().contains("color"));

		row(decor, "Interactive").performClick();
		assertTrue(prefs().getBoolean("interactive", false));
		touch(preview, MotionEvent.ACTION_DOWN, 3, 200);
		touch(preview, MotionEvent.ACTION_UP, 3, 200);
		// With interactive on, the same tap at x = 3 moves the colour to RED.
		assertEquals(RED, prefs().getInt("color", 0));
		row(decor, "Full screen").performClick();
		assertTrue(prefs().getBoolean("fullscreen", false));
		row(decor, "High brightness").performClick();
		// High brightness starts on, so a single click stores false.
		assertFalse(prefs().getBoolean("highbrightness", true));
	}
}
