/*
 * Tests the home-screen widget through Robolectric's shadow AppWidgetManager: a widget id is
 * created for WidgetProvider, WidgetConfigure is opened for that id and saved, and then the
 * widget's image view is clicked and its drawable read to tell on from off. configure builds and
 * idles the configuration activity, save clicks its save control and checks the result, and tap
 * clicks the widget and then waits. Because the app redraws widgets on threads of its own, the
 * read helpers poll with bounded waits instead of trusting one idle pass.
 */
package org.solbetro.flashlight.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.WidgetConfigure;
import org.solbetro.flashlight.misc.KeyOption;

/**
 * The home-screen widget: configured in WidgetConfigure as the launcher opens it, tapped on the
 * home screen, redrawn by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	/**
	 * View id that save looks up in the configuration window to find its save control.
	 */
	static final int SAVE = 7132455;

	static Activity configure(int id)
	{
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup takes the activity through create, start and resume; idle then runs the work it
		// posted before the activity is handed back.
		Activity a = Robolectric.buildActivity(WidgetConfigure.class, i).setup().get();
		idle();
		return a;
	}

	static void save(Activity a)
	{
		a.getWindow().getDecorView().findViewById(SAVE).performClick();
		idle();
		// A saved configuration must end with RESULT_OK and a finishing activity.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	static ImageView widget(int id)
	{
		// getViewFor returns the views last applied for this id, so the image shows the most
		// recent update.
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(R.id.widget_image);
	}

	/**
	 * Reads the widget's image; a redraw on another thread clears it for a moment while it sets a
	 * new one.
	 */
	static boolean drawnOn(int id) throws InterruptedException
	{
		BitmapDrawable d = null;

		// Polls up to 200 times at 5 ms, about one second; the condition assigns d, so the loop
		// ends holding the first drawable found.
		for (int t = 0; t < 200 && (d = (BitmapDrawable) widget(id).getDrawable()) == null; t++)
			Thread.sleep(5);

		// The shadow bitmap's description names the image it came from; the on state is recognised
		// by "but_white_active" in it.
		return shadowOf(d.getBitmap()).getDescription().contains("but_white_active");
	}

	/**
	 * The app also redraws widgets on threads of their own: lets those of an LED change land.
	 */
	static void settle() throws InterruptedException
	{
		Thread.sleep(100);
		idle();
	}

	static boolean drawnOffSoon(int id) throws InterruptedException
	{
		// Up to 150 rounds of 20 ms, each with its own drawnOn poll, give a redraw from another
		// thread time to land; the last drawnOn call decides the result.
		for (int t = 0; t < 150 && drawnOn(id); t++)
		{
			Thread.sleep(20);
			idle();
		}
		return !drawnOn(id);
	}

	static void tap(int id) throws InterruptedException
	{
		widget(id).performClick();
		idle();
		settle();
	}

	@Test
	public void ledWidgetIsSavedTogglesTheLedAndFollowsIt() throws Exception
	{
		CameraManager cm = addTorch(0);
		AppWidgetManager awm = AppWidgetManager.getInstance(app());
		int id = shadowOf(awm).createWidget(WidgetProvider.class, R.layout.widget);
		save(configure(id));
		// A newly saved LED widget draws as off until it is tapped.
		assertFalse(drawnOn(id));
		tap(id);
		assertTrue(torch(cm));
		assertTrue(drawnOn(id));

		tap(id);
		assertFalse(torch(cm));
		assertFalse(drawnOn(id));

		// The LED goes on through the API and off by its own timer.
		send(api("start").putExtra("tout", 300));
		settle();
		assertTrue(drawnOn(id));
		idle(300);
		assertFalse(torch(cm));
		assertTrue(drawnOffSoon(id));
	}

	@Test
	@Config(shadows = LevelTorch.class)
	public void aNewLedWidgetLightsTheBrightestOfFiveTorchLevels() throws Exception
	{
		// The LevelTorch shadow records the level that was asked for; with five levels a new
		// widget asks for 5, the highest.
		addTorch(5);
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class, R.layout.widget);
		save(configure(id));
		tap(id);
		assertEquals(5, LevelTorch.level);
	}

	@Test
	public void aTorchThatCannotDimOffersNoBrightness()
	{
		addTorch(0);
		Activity a = configure(shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class, R.layout.widget));
		// text gives null when no view shows that string, so the brightness option is absent for
		// this torch.
		assertNull(text(a.getWindow().getDecorView(), app().getString(R.string.wc_br)));
	}

	@Test
	public void lightWidgetOpensTheChosenLight() throws Exception
	{
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(WidgetProvider.class, R.layout.widget);
		Activity a = configure(id);
		ArrayList<Spinner> s = all(a.getWindow().getDecorView(), Spinner.class);
		// The third spinner picks the widget's action; each item is a KeyOption, and its key names
		// the light to open.
		Spinner action = s.get(2);
		for (int k = 0; k < action.getCount(); k++)
			if (((KeyOption) action.getItemAtPosition(k)).key.equals("ScreenLight"))
				action.setSelection(k);
		idle();
		save(a);
		// The launcher's update sets the widget up again from the stored configuration.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));

		widget(id).performClick();
		idle();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ScreenLight", i.getStringExtra("tf_load"));
		assertEquals(2, i.getIntExtra("tf_load_ctx", 0));
		// Right after the tap, before the light is open, the widget draws as on.
		assertTrue(drawnOn(id));

		// Once the light is open, the widget goes back to off.
		ActivityController<MainActivity> c = launch(i);
		assertTrue(drawnOffSoon(id));
		c.pause().stop().destroy();
	}

	@Test
	public void configurationWithoutWidgetIdCloses()
	{
		// Started without EXTRA_APPWIDGET_ID, the configuration activity cancels and finishes at
		// once.
		Activity a = Robolectric.buildActivity(WidgetConfigure.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
