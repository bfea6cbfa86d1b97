/*
 * Tests the screen light and the LED light as MainActivity shows them when opened with load(view).
 * Each view keeps its settings in a SharedPreferences file named after it; set writes them before
 * open, which launches the activity and idles 600 ms so start-up work settles. Torch tests call
 * addTorch first, so a camera with a torch exists, and torch(cm) reads its state. The checks read
 * the views' public fields (lightOn, powerButton, lightLayer, overlay and the buttons) and the
 * window's layout attributes for brightness and keep-screen-on.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowAlertDialog;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.ui.buttons.ActionButton;
import org.solbetro.flashlight.ui.controls.BatteryControl;
import org.solbetro.flashlight.ui.controls.TemperatureControl;
import org.solbetro.flashlight.ui.controls.TimerControl;

/**
 * Issue 5: the screen light and the LED light, opened from MainActivity (tf_load), with their
 * control panel, timer, settings and the notification tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class LightsTest
{
	static SharedPreferences prefs(String view)
	{
		// Mode 0 is MODE_PRIVATE; the same file the view reads and writes its settings to.
		return app().getSharedPreferences(view, 0);
	}

	/** Stored per-view settings; "first_run" false keeps a light from switching itself on. */
	static void set(String view, String... keys)
	{
		// Only puts values, so keys that are not listed keep whatever an earlier open in the same
		// test stored.
		SharedPreferences.Editor e = prefs(view).edit().putBoolean("first_run", false);
		for (String k : keys)
			e.putBoolean(k, true);
		e.commit();
	}

	static MainActivity open(String view)
	{
		MainActivity a = launch(load(view)).get();
		idle(600);
		return a;
	}

	/** Taps the settings row with this title (the panel opens from the host's menu button). */
	static void tapSetting(MainActivity a, String title)
	{
		View row = row(a.getWindow().getDecorView(), title);
		assertNotNull(title, row);
		row.performClick();
	}

	static float brightness(MainActivity a)
	{
		return a.getWindow().getAttributes().screenBrightness;
	}

	static boolean keptOn(MainActivity a)
	{
		// The light keeps the screen on by setting FLAG_KEEP_SCREEN_ON in the window flags.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	// Job 1: the power button switches the white light (window brightness, screen kept on).
	@Test
	public void screenLightPowerButton()
	{
		set("ScreenLight");
		MainActivity a = open("ScreenLight");
		ScreenLight l = find(a, ScreenLight.class);
		assertFalse(l.lightOn);
		assertFalse(keptOn(a));
		l.powerButton.performClick();
		assertTrue(l.lightOn);
		// On: full brightness 1.0 and the screen kept on. Off: -1, no override, and the flag
		// cleared.
		assertEquals(1.0f, brightness(a), 0f);
		assertTrue(keptOn(a));
		l.powerButton.performClick();
		assertFalse(l.lightOn);
		assertEquals(-1f, brightness(a), 0f);
		assertFalse(keptOn(a));
	}

	// Job 1: a light opens lit the first time and where "start on launch" is set, else dark.
	@Test
	public void screenLightStartsOnFirstRunAndOnLaunchSetting()
	{
		// Without set, the first open is a first run and comes up lit; that open clears first run,
		// so the second open comes up dark.
		assertTrue(find(open("ScreenLight"), ScreenLight.class).lightOn);
		assertFalse(find(open("ScreenLight"), ScreenLight.class).lightOn);
		set("ScreenLight", "default");
		MainActivity a = open("ScreenLight");
		assertTrue(find(a, ScreenLight.class).lightOn);
		assertEquals(1.0f, brightness(a), 0f);
	}

	// Job 1: the brightness button, shown by its setting, steps 0.25 / 0.55 / 1.0 and is kept.
	@Test
	public void screenLightBrightnessButtonCyclesLevels()
	{
		set("ScreenLight", "dis_bri");
		MainActivity a = open("ScreenLight");
		ScreenLight l = find(a, ScreenLight.class);
		assertEquals(View.VISIBLE, l.brightnessButton.getVisibility());
		l.powerButton.performClick();
		assertEquals(1.0f, brightness(a), 0f);
		// From full brightness, the button steps to 0.25, then 0.55; at 0.55 the stored level is
		// 2, and a reopened light restores that level on its button.
		l.brightnessButton.performClick();
		assertEquals(0.25f, brightness(a), 0f);
		l.brightnessButton.performClick();
		assertEquals(0.55f, brightness(a), 0f);
		assertEquals(2, prefs("ScreenLight").getInt("brightness", 0));
		assertEquals(2, find(open("ScreenLight"), ScreenLight.class).brightnessButton.getLevel());
	}

	// Job 1: while on, the controls fade after 3 s into an immersive white screen; a tap on it
	// brings the controls back and turns the light off.
	@Test
	public void screenLightControlsFadeAndTapBringsThemBack()
	{
		set("ScreenLight");
		MainActivity a = open("ScreenLight");
		View decor = a.getWindow().getDecorView();
		// Puts the window in touch mode, and idle(0) runs what that change posted before the light
		// goes on.
		decor.getViewRootImpl().touchModeChanged(true);
		idle(0);
		ScreenLight l = find(a, ScreenLight.class);
		l.powerButton.performClick();
		// 3100 ms passes the 3 s after which the controls fade.
		idle(3100);
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// Drawing the decor into a bitmap runs a draw pass; the 400 ms after it lets the fade
		// finish.
		decor.draw(new Canvas(b));
		idle(400);
		// Faded: lightLayer is detached, the overlay is attached, and the navigation bar is
		// hidden.
		assertNull(l.lightLayer.getParent());
		assertNotNull(l.overlay.getParent());
		assertTrue((l.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		// A tap on the overlay undoes all three and switches the light off.
		l.overlay.performClick();
		assertNotNull(l.lightLayer.getParent());
		assertNull(l.overlay.getParent());
		assertFalse(l.lightOn);
		assertEquals(0, l.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	// Job 1: in landscape the panel takes its two-row margins.
	@Test
	@Config(qualifiers = "land")
	public void screenLightPanelInLandscapeHasTwoRowMargins()
	{
		set("ScreenLight");
		ScreenLight l = find(open("ScreenLight"), ScreenLight.class);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) l.lightLayer.getLayoutParams();
		// The landscape panel has no left margin but a positive top margin.
		assertEquals(0, p.leftMargin);
		assertTrue(p.topMargin > 0);
	}

	// Job 2: the power button switches the camera torch through FlashMode; the view follows the
	// torch when the notification's "stop" switches it off.
	@Test
	public void ledLightPowerButtonSwitchesTorch()
	{
		CameraManager cm = addTorch(1);
		set("LEDLight");
		MainActivity a = open("LEDLight");
		LEDLight l = find(a, LEDLight.class);
		// With a one-level torch there is a LabelTextView, hidden; the three-level torch below has
		// none at all.
		assertEquals(View.INVISIBLE, find(a, LabelTextView.class).getVisibility());
		l.powerButton.performClick();
		// idle(0) runs the torch switch that the click posted.
		idle(0);
		assertTrue(l.lightOn);
		assertTrue(torch(cm));
		l.powerButton.performClick();
		idle(0);
		assertFalse(l.lightOn);
		assertFalse(torch(cm));
		l.powerButton.performClick();
		idle(0);
		// The "stop" API broadcast does what the notification's stop does: the torch goes off and
		// the view follows.
		app().sendBroadcast(api("stop"));
		idle(0);
		assertFalse(torch(cm));
		assertFalse(l.lightOn);
	}

	// Job 2: a torch switched off outside the app shows off when the light is back; one tap
	// relights it.
	@Test
	public void ledLightFollowsATorchSwitchedOffOutside() throws Exception
	{
		CameraManager cm = addTorch(1);
		ActivityController<MainActivity> c = launch(load("LEDLight"));
		idle(600);
		// The torch is switched off directly, outside the app, while the light is in front.
		cm.setTorchMode("0", false);
		// pause, stop, restart, start and resume take the activity away and back, as leaving the
		// app and returning would.
		c.pause().stop().restart().start().resume();
		idle(600);
		LEDLight l = find(c.get(), LEDLight.class);
		assertFalse(l.lightOn);
		l.powerButton.performClick();
		idle(0);
		assertTrue(torch(cm));
	}

	// Job 2: the first open lights the torch at once.
	@Test
	public void ledLightFirstOpenLightsTorch()
	{
		CameraManager cm = addTorch(1);
		// Without set, first run holds, so the first open switches the torch on straight away.
		assertTrue(find(open("LEDLight"), LEDLight.class).lightOn);
		assertTrue(torch(cm));
	}

	// Job 2: without a torch the LED light is not shown; the "not available" dialog is.
	@Test
	public void ledLightWithoutTorchShowsNotAvailable()
	{
		set("LEDLight");
		MainActivity a = open("LEDLight");
		// Without a torch no LEDLight view is made, and the latest dialog is the one titled
		// vm_no_t.
		assertNull(find(a, LEDLight.class));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(app().getString(org.solbetro.flashlight.R.string.vm_no_t), shadowOf(d).getTitle().toString());
	}

	// Job 2: a torch with strength levels gets the level button (by its setting), stepping 1..3.
	@Test
	public void ledLightLevelButtonWithLevels()
	{
		addTorch(3);
		set("LEDLight", "dis_bri");
		MainActivity a = open("LEDLight");
		LEDLight l = find(a, LEDLight.class);
		assertNull(find(a, LabelTextView.class));
		assertEquals(View.VISIBLE, l.levelButton.getVisibility());
		// The level button starts at 3, the highest; a click wraps to 1 and the next gives 2,
		// which FlashMode and the stored brightness follow.
		assertEquals(3, l.levelButton.getLevel());
		l.levelButton.performClick();
		assertEquals(1, l.levelButton.getLevel());
		assertEquals(1, FlashMode.getLevel(app()));
		l.levelButton.performClick();
		assertEquals(2, FlashMode.getLevel(app()));
		assertEquals(2, prefs("LEDLight").getInt("brightness", 0));
	}

	// Job 3: battery level and temperature come from the battery broadcast; a tap on the
	// temperature switches °C / °F and keeps the choice.
	@Test
	public void controlPanelShowsBatteryAndTemperature()
	{
		set("ScreenLight", "battery_level", "battery_temp");
		// A sticky broadcast is there before the light opens: level 45 of scale 50 is 90%, and 305
		// tenths is 30.5 °C, shown without tenths.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_TEMPERATURE, 305));
		MainActivity a = open("ScreenLight");
		idle(0);
		assertEquals("90%", find(a, BatteryControl.class).getText().toString());
		TemperatureControl t = find(a, TemperatureControl.class);
		assertEquals("30\u00b0C", t.getText().toString());
		t.performClick();
		// 86 °F is 30.5 °C converted with the tenths dropped (86.9), and also 30 °C converted
		// exactly.
		assertEquals("86\u00b0F", t.getText().toString());
		// ui_ctrl_bt_fh keeps the Fahrenheit choice, so a reopened light shows °F.
		assertTrue(prefs("ScreenLight").getBoolean("ui_ctrl_bt_fh", false));
		assertEquals("86\u00b0F", find(open("ScreenLight"), TemperatureControl.class).getText().toString());
	}

	// Job 3: a temperature that rises from 45° into the red is announced.
	@Test
	public void temperatureRisingIntoRedIsAnnounced()
	{
		set("ScreenLight", "battery_temp");
		// 450 tenths is 45.0 °C, the starting reading; the next broadcast raises it to 46.0 °C.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 450));
		MainActivity a = open("ScreenLight");
		idle(0);
		ShadowAccessibilityManager am = shadowOf(a.getSystemService(AccessibilityManager.class));
		// Enabled after the 45° reading, so the event checked below comes from the rise to 46°.
		am.setEnabled(true);
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 460));
		idle(0);
		assertEquals("46\u00b0C", find(a, TemperatureControl.class).getText().toString());
		String said = app().getString(org.solbetro.flashlight.R.string.set_bt_t) + " 46\u00b0C";
		// An event's text is a list, whose string form puts brackets around the spoken words.
		assertTrue(am.getSentAccessibilityEvents().stream().anyMatch(e -> e.getText().toString().equals("[" + said + "]")));
	}

	// Job 3: the timer steps 1, 5, 10, 30, 60 minutes, off; the light goes on 2 s after the
	// choice and off when the time is up.
	@Test
	public void timerTurnsLightOnThenOff()
	{
		CameraManager cm = addTorch(1);
		set("LEDLight", "timer");
		MainActivity a = open("LEDLight");
		LEDLight l = find(a, LEDLight.class);
		TimerControl t = find(a, TimerControl.class);
		assertEquals("--  ", t.getText().toString());
		// Seven clicks go through all six states and wrap to 1; the text is always four
		// characters, padded with spaces.
		String[] steps = { " 1  ", " 5  ", "10  ", "30  ", "60  ", "--  ", " 1  " };
		for (String s : steps)
		{
			t.performClick();
			assertEquals(s, t.getText().toString());
		}
		assertFalse(l.lightOn);
		// The last click left 1 minute: 2100 ms passes the 2 s delay before the light goes on, and
		// 60000 ms more runs the minute out.
		idle(2100);
		assertTrue(l.lightOn);
		assertTrue(torch(cm));
		assertEquals(" 0  ", t.getText().toString());
		idle(60000);
		assertEquals("--  ", t.getText().toString());
		assertFalse(l.lightOn);
		assertFalse(torch(cm));
	}

	// Job 3: a long press on the timer stops the countdown, so the light does not come on.
	@Test
	public void timerLongPressStopsCountdown()
	{
		CameraManager cm = addTorch(1);
		set("LEDLight", "timer");
		MainActivity a = open("LEDLight");
		TimerControl t = find(a, TimerControl.class);
		t.performClick();
		// performLongClick returns true when the long press was handled.
		assertTrue(t.performLongClick());
		assertEquals("--  ", t.getText().toString());
		idle(2100);
		assertFalse(find(a, LEDLight.class).lightOn);
		assertFalse(torch(cm));
	}

	// Job 3: stored battery and temperature controls stay shown while the light is on.
	@Test
	public void storedControlsStayShownWhileLightIsOn()
	{
		set("ScreenLight", "battery_level", "battery_temp");
		MainActivity a = open("ScreenLight");
		find(a, ScreenLight.class).powerButton.performClick();
		// Checked 500 ms after switching on, well before the 3 s fade.
		idle(500);
		assertEquals(View.VISIBLE, find(a, BatteryControl.class).getVisibility());
		assertEquals(View.VISIBLE, find(a, TemperatureControl.class).getVisibility());
	}

	// Job 4: the light's settings, from the menu: timer, battery, temperature, brightness
	// button, start on launch, vibrate.
	@Test
	public void lightSettingsChangeThePanel()
	{
		set("ScreenLight");
		MainActivity a = open("ScreenLight");
		ScreenLight l = find(a, ScreenLight.class);
		// The ActionButton opens the settings panel in which the rows below are found.
		find(a, ActionButton.class).performClick();
		idle(500);
		// Each tap turns one setting on: timer, battery, temperature, brightness button, start on
		// launch and vibrate, in the same order as the keys checked below.
		tapSetting(a, app().getString(org.solbetro.flashlight.R.string.set_t));
		tapSetting(a, app().getString(org.solbetro.flashlight.R.string.set_bt));
		tapSetting(a, app().getString(org.solbetro.flashlight.R.string.set_bt_t));
		assertTrue(l.getControls().hasTimer() && l.getControls().hasBattery() && l.getControls().hasTemperature());
		tapSetting(a, app().getString(org.solbetro.flashlight.R.string.set_br));
		assertEquals(View.VISIBLE, l.brightnessButton.getVisibility());
		tapSetting(a, app().getString(org.solbetro.flashlight.R.string.set_ds));
		tapSetting(a, app().getString(org.solbetro.flashlight.R.string.set_vib));
		SharedPreferences p = prefs("ScreenLight");
		for (String k : new String[] { "timer", "battery_level", "battery_temp", "dis_bri", "default", "vibration" })
			assertTrue(k, p.getBoolean(k, false));
		// A second tap on the timer row turns the timer off again.
		tapSetting(a, app().getString(org.solbetro.flashlight.R.string.set_t));
		assertFalse(l.getControls().hasTimer());
		l.powerButton.performClick();
		// With vibrate on, the power button makes the device vibrate.
		assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
	}

	// Job 5: the first light opened without starting explains the notification once, and the
	// notification service starts.
	@Test
	public void notificationTutorialOnceThenService()
	{
		set("ScreenLight");
		MainActivity a = open("ScreenLight");
		// The notification tutorial is found by its OK button.
		View ok = text(a.getWindow().getDecorView(), app().getString(android.R.string.ok));
		assertNotNull(ok);
		// l_glntut records in the default preferences file, package name plus "_preferences", that
		// the tutorial was shown.
		assertTrue(prefs(app().getPackageName() + "_preferences").getBoolean("l_glntut", false));
		Intent s = shadowOf(app()).getNextStartedService();
		// The service is checked by its full class name.
		assertEquals("org.solbetro.flashlight.notification.CuttingEdgeNotificationService", s.getComponent().getClassName());
		ok.performClick();
		idle(1000);
		assertNull(text(a.getWindow().getDecorView(), app().getString(android.R.string.ok)));
		// A reopened light shows no OK button, so the tutorial appears only once.
		assertNull(text(open("ScreenLight").getWindow().getDecorView(), app().getString(android.R.string.ok)));
	}
}
