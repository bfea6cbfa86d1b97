/*
 * Runs LiveService's wallpaper engine against an in-memory surface holder. It checks that frames
 * are drawn only while visible, that hiding changes the colour when changeColors is set, and that
 * LiveActivity's settings rows write the live preferences the running engine then follows.
 * startWallpaper builds the engine by hand and swaps in Holder by reflection before onCreate and
 * onSurfaceCreated. The After method destroys the service when one was started.
 */
package org.solbetro.flashlight.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.solbetro.flashlight.TestKit.*;
import static org.solbetro.flashlight.views.ColorLightTest.GREEN;
import static org.solbetro.flashlight.views.ColorLightTest.RED;
import static org.solbetro.flashlight.views.ColorLightTest.chooseColors;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Jobs 4 and 5: the live wallpaper as the system runs it, and its settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest
{
	/**
	 * The wallpaper's surface: every locked canvas draws into one bitmap, and posts are counted.
	 */
	static final class Holder extends BaseSurfaceHolder
	{
		/**
		 * Counts unlockCanvasAndPost calls, one per frame the engine posts.
		 */
		int frames;
		/**
		 * A fixed 320 by 480 surface; every frame draws over the last, since nothing clears it.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas()
		{
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			frames++;
		}

		@Override
		public void onUpdateSurface()
		{
		}

		@Override
		public void onRelayoutContainer()
		{
		}

		/**
		 * The remaining overrides are fixed answers or empty bodies, so the holder never reaches a
		 * real surface.
		 */
		@Override
		public boolean onAllowLockCanvas()
		{
			return true;
		}

		@Override
		public boolean isCreating()
		{
			return false;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn)
		{
		}
	}

	ServiceController<LiveService> service;
	WallpaperService.Engine engine;
	/**
	 * JUnit builds a new test instance for each method, so every test gets a fresh Holder with
	 * zero frames.
	 */
	Holder holder = new Holder();

	@After
	public void destroy()
	{
		// Null when the test never started the wallpaper, as in
		// settingsWorkWithoutARunningWallpaper.
		if (service != null)
			service.destroy();
	}

	static SharedPreferences prefs()
	{
		return app().getSharedPreferences("live", 0);
	}

	/**
	 * The wallpaper as the system starts it, its engine drawing on our surface.
	 */
	void startWallpaper() throws Exception
	{
		service = Robolectric.buildService(LiveService.class).create();
		engine = service.get().onCreateEngine();
		// The engine's private mSurfaceHolder is replaced before onCreate and onSurfaceCreated
		// run, so every frame is drawn into Holder.
		Field f = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		f.setAccessible(true);
		f.set(engine, holder);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
	}

	void tapWallpaper()
	{
		// The touch goes straight to the engine's onTouchEvent, with no view in between.
		engine.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 200));
		engine.onTouchEvent(event(MotionEvent.ACTION_UP, 150, 200));
	}

	@Test
	public void wallpaperDrawsFrameAfterFrameWhileVisibleAndChangesColourOnHideWhenSet() throws Exception
	{
		startWallpaper();
		engine.onVisibilityChanged(true);
		// Turning visible draws one frame at once, before the looper has run.
		assertEquals(1, holder.frames);
		// The sparks keep it drawing.
		idle(5000);
		// More than 20 frames in five seconds of looper time, that is more than four a second.
		assertTrue(holder.frames > 20);
		engine.onVisibilityChanged(false);
		int frames = holder.frames;
		idle(5000);
		// Hidden, the engine posts no further frame.
		assertEquals(frames, holder.frames);
		// changeColors is off, so hiding stored no colour.
		assertFalse(prefs().contains("color"));

		prefs().edit().putBoolean("changeColors", true).commit();
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		// With changeColors on, one show-and-hide cycle moves the colour to RED, and drawing still
		// stops while hidden.
		assertEquals(RED, prefs().getInt("color", 0));
		frames = holder.frames;
		idle(5000);
		assertEquals(frames, holder.frames);
	}

	@Test
	public void settingsReachTheRunningWallpaper() throws Exception
	{
		startWallpaper();
		engine.onVisibilityChanged(true);
		tapWallpaper();
		// Interactive is off by default, so the tap stores no colour.
		assertFalse(prefs().contains("color"));
		// The settings screen covers the wallpaper.
		engine.onVisibilityChanged(false);

		LiveActivity a = Robolectric.buildActivity(LiveActivity.class).setup().get();
		View decor = a.getWindow().getDecorView();
		assertNotNull(find(decor, LiveView.class));
		row(decor, "Interactive").performClick();
		assertTrue(prefs().getBoolean("interactive", false));
		row(decor, "Colors").performClick();
		// chooseColors comes from ColorLightTest; picking the second colour stores GREEN.
		chooseColors(2);
		assertEquals(GREEN, prefs().getInt("color", 0));
		// Changing colours needs two: with one, turning it on opens the colour selection.
		row(decor, "Change colors").performClick();
		assertTrue(prefs().getBoolean("changeColors", false));
		// Colours 1 and 2 are selected, giving changeColors two colours to cycle through.
		chooseColors(1, 2);

		// Back on the wallpaper: touches now change the colour, within the new colours.
		engine.onVisibilityChanged(true);
		tapWallpaper();
		// Now interactive, the tap moves the colour from GREEN to RED.
		assertEquals(RED, prefs().getInt("color", 0));
		engine.onVisibilityChanged(false);
		// Hiding with changeColors on moves it again, back to GREEN, staying within the two chosen
		// colours.
		assertEquals(GREEN, prefs().getInt("color", 0));
	}

	@Test
	public void settingsWorkWithoutARunningWallpaper()
	{
		// The settings are written to preferences with no engine created at all.
		LiveActivity a = Robolectric.buildActivity(LiveActivity.class).setup().get();
		View decor = a.getWindow().getDecorView();
		row(decor, "Interactive").performClick();
		row(decor, "Colors").performClick();
		chooseColors(1);
		assertTrue(prefs().getBoolean("interactive", false));
		assertEquals(RED, prefs().getInt("color", 0));
	}
}
