/*
 * Tests the colour light and its settings panel. start opens MainActivity with tf_load ColorLight,
 * tap and touch drive the light, and openSettings clicks the ActionButton to show the panel. color
 * and colors read the two preference files the light writes: the current colour in "ColorLight"
 * and the chosen palette, a comma-separated lowercase hex list, in "color_light_colors_db".
 * chooseColors works the latest AlertDialog's multi-choice list, so it has to run after the
 * "Colors" row has opened that dialog.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.live.LiveService;
import org.solbetro.flashlight.ui.buttons.ActionButton;
import org.solbetro.flashlight.views.widgets.BrightnessLabel;
import org.solbetro.flashlight.views.widgets.HintView;

/**
 * Job 1: the colour light, opened from the app's start with tf_load=ColorLight; also the colour
 * selection that the daydream and wallpaper settings share. RED, GREEN and chooseColors serve
 * DaydreamTest and LiveTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorLightTest
{
	/**
	 * Opaque red and the palette's green as ARGB ints; the palette list stores them as "ffff0000"
	 * and "ff00e400".
	 */
	public static final int RED = 0xFFFF0000, GREEN = 0xFF00E400;

	/**
	 * Ticks exactly the given palette positions in the open colour selection, then presses OK.
	 */
	public static void chooseColors(int... positions)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		// Laid out, the list shows the ticks the dialog starts with.
		View d = dialog.getWindow().getDecorView();
		// Exact 480 by 800 specs give the dialog a fixed size without a real screen, and layout
		// has to run before the loop reads the ticks.
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
		// A row is clicked only when its tick differs from the wanted state; for example,
		// chooseColors(1, 2) with only row 0 ticked clicks rows 0, 1 and 2 once each.
		for (int i = 0; i < list.getCount(); i++)
		{
			boolean wanted = false;
			for (int p : positions)
				wanted |= p == i;
			if (list.isItemChecked(i) != wanted)
				shadowOf(list).performItemClick(i);
		}
		// Called with no positions, the loop unticks every row before OK, which is the empty
		// choice tested below.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static MainActivity start()
	{
		MainActivity a = launch(load("ColorLight")).get();
		idle();
		return a;
	}

	static View openSettings(MainActivity a)
	{
		View decor = a.getWindow().getDecorView();
		find(decor, ActionButton.class).performClick();
		idle();
		return decor;
	}

	static int color()
	{
		// 0 is the fallback when no colour has been stored, which the drag test uses to see that
		// the colour did not change.
		return app().getSharedPreferences("ColorLight", 0).getInt("color", 0);
	}

	static String colors()
	{
		// null when no palette has been saved.
		return app().getSharedPreferences("color_light_colors_db", 0).getString("colors", null);
	}

	@Test
	public void tapChangesTheColourAndEndsTheHint()
	{
		View decor = start().getWindow().getDecorView();
		ColorLight light = find(decor, ColorLight.class);
		assertNotNull(find(decor, HintView.class));

		// From no stored colour, the first tap gives red and the second green.
		tap(light);
		assertEquals(RED, color());
		assertNull(find(decor, HintView.class));
		tap(light);
		assertEquals(GREEN, color());
		// The hint stays gone the next time the light opens.
		assertNull(find(start(), HintView.class));
	}

	@Test
	public void dragSetsTheBrightnessWithItsLabelAndAutoPastTheEnd()
	{
		MainActivity a = start();
		View decor = a.getWindow().getDecorView();
		ColorLight light = find(decor, ColorLight.class);
		BrightnessLabel label = find(decor, BrightnessLabel.class);

		// A 20-pixel move to the left is already enough to show the label, reading "Auto".
		touch(light, MotionEvent.ACTION_DOWN, 300, 200);
		touch(light, MotionEvent.ACTION_MOVE, 280, 200);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("Auto", label.getText().toString());
		// Drags count once the label has slid in.
		idle(300);
		// Moving to x 380 sets a level strictly between 0.01 and 1, and the label shows it cut to
		// whole percent: 0.734 would read 73%.
		touch(light, MotionEvent.ACTION_MOVE, 380, 200);
		float level = a.getWindow().getAttributes().screenBrightness;
		assertTrue(level > 0.01F && level < 1F);
		assertEquals((int) (level * 100) + "%", label.getText().toString());

		touch(light, MotionEvent.ACTION_MOVE, 0, 200);
		assertEquals("Auto", label.getText().toString());
		// -1 is the window's value for no brightness override, so the screen goes back to the
		// system's own brightness.
		assertEquals(-1F, a.getWindow().getAttributes().screenBrightness, 0F);
		touch(light, MotionEvent.ACTION_UP, 0, 200);
		assertEquals(View.INVISIBLE, label.getVisibility());
		// A drag is no tap: the colour stays.
		assertEquals(0, color());
	}

	@Test
	public void settingsOfferTheColoursAndLinkToDaydreamAndWallpaperSettings()
	{
		Context ctx = app();
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "android";
		ri.activityInfo.name = "Settings";
		// Both settings intents are made to resolve; in the last test they are not, and the
		// "Daydream" and "Live wallpaper" rows are absent.
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.DREAM_SETTINGS"), ri);
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER"), ri);
		MainActivity a = start();
		View decor = openSettings(a);

		row(decor, "Daydream").performClick();
		assertEquals("android.settings.DREAM_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		row(decor, "Live wallpaper").performClick();
		Intent wallpaper = shadowOf(a).getNextStartedActivity();
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", wallpaper.getAction());
		// The wallpaper intent names the app's LiveService as the wallpaper to preselect.
		assertEquals(new ComponentName(ctx, LiveService.class),
				wallpaper.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

		row(decor, "Colors").performClick();
		chooseColors(1, 2);
		// Rows 1 and 2 are red and green, saved in that order as lowercase hex.
		assertEquals("ffff0000,ff00e400", colors());
		// White left the list, so the first colour left takes its place.
		assertEquals(RED, color());
	}

	@Test
	public void tapsGoRoundTheChosenColoursAndAnEmptyChoiceKeepsThem()
	{
		// The palette is seeded with red then green, and no current colour is stored.
		app().getSharedPreferences("color_light_colors_db", 0).edit()
				.putString("colors", "ffff0000,ff00e400").commit();
		MainActivity a = start();
		ColorLight light = find(a, ColorLight.class);
		// Taps go round the seeded list and wrap: green first, then back to red.
		tap(light);
		assertEquals(GREEN, color());
		tap(light);
		assertEquals(RED, color());

		View decor = openSettings(a);
		// Nothing here opens the system's daydream or wallpaper settings, so no links.
		assertNull(row(decor, "Daydream"));
		assertNull(row(decor, "Live wallpaper"));
		row(decor, "Colors").performClick();
		chooseColors();
		// The empty choice leaves the stored palette as it was instead of saving an empty list.
		assertEquals("ffff0000,ff00e400", colors());
	}
}
