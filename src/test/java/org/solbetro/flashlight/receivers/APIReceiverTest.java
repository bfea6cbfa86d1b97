package org.solbetro.flashlight.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.devuni.tfclient.config.TFConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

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
	/**
	 * A torch with strength levels: Robolectric's CameraManager cannot light one by itself.
	 */
	@Implements(CameraManager.class)
	public static class LevelTorch extends ShadowCameraManager
	{
		static int level;

		@Implementation
		protected void turnOnTorchWithStrengthLevel(String id, int level)
		{
			LevelTorch.level = level;
			setTorchMode(id, true);
		}
	}

	public static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	public static CameraManager addTorch(int levels)
	{
		CameraManager cm = app().getSystemService(CameraManager.class);
		CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		if (levels > 1)
			shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, levels);
		shadowOf(cm).addCamera("0", cc);
		try
		{
			cm.setTorchMode("0", false);
		}
		catch (CameraAccessException e)
		{
			throw new AssertionError(e);
		}
		return cm;
	}

	public static boolean torch(CameraManager cm)
	{
		return shadowOf(cm).getTorchMode("0");
	}

	public static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void send(Intent i)
	{
		shadowOf(Looper.getMainLooper()).idle();
		app().sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent api(String act)
	{
		return new Intent("org.solbetro.flashlight.API").putExtra("ip", app().getPackageName()).putExtra("act", act);
	}

	static ArrayList<Integer> records(Integer... r)
	{
		return new ArrayList<>(Arrays.asList(r));
	}

	/**
	 * Runs the main looper in 10 ms steps until done (at most maxMs) and tells whether the device
	 * was vibrating at that moment (a buzz lasts 50 ms).
	 */
	static boolean vibratingWhen(BooleanSupplier done, int maxMs)
	{
		for (int t = 0; t < maxMs && !done.getAsBoolean(); t += 10)
			idle(10);
		assertTrue(done.getAsBoolean());
		return shadowOf(app().getSystemService(Vibrator.class)).isVibrating();
	}

	public static <T extends View> T find(View v, Class<T> type)
	{
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	Intent lastUpdate()
	{
		Intent last = null;
		for (Intent b : shadowOf(app()).getBroadcastIntents())
			if ("org.solbetro.flashlight.API_UPDATE".equals(b.getAction()))
				last = b;
		return last;
	}

	@Test
	public void startToggleAndStopSwitchTheLed()
	{
		CameraManager cm = addTorch(0);
		send(api("start").putExtra("ip", "other.app"));
		assertFalse(torch(cm));

		send(api("start"));
		assertTrue(torch(cm));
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
	public void ledTimeoutSwitchesOffAndVibrates()
	{
		CameraManager cm = addTorch(0);
		send(api("start").putExtra("tout", 1000).putExtra("vibrate", true));
		assertTrue(torch(cm));
		idle(900);
		assertTrue(torch(cm));
		assertTrue(vibratingWhen(() -> !torch(cm), 200));
	}

	@Test
	public void loadOpensTheLightAndItsTimeoutClosesIt()
	{
		send(api("load").putExtra("tf_load", "ScreenLight").putExtra("tout", 2000).putExtra("vibrate", true).putExtra("exr", true));
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ScreenLight", i.getStringExtra("tf_load"));
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);

		Activity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(a.getWindow().getDecorView(), ScreenLight.class));
		assertEquals("ScreenLight", lastUpdate().getStringExtra("rn"));
		idle(1500);
		assertFalse(a.isFinishing());
		assertTrue(vibratingWhen(a::isFinishing, 1500));
	}

	@Test
	public void loadWithDelayStartsTheActivityLater() throws Exception
	{
		send(api("load").putExtra("tf_load", "ScreenLight").putExtra("delay", 300));
		assertNull(shadowOf(app()).getNextStartedActivity());
		Thread.sleep(600);
		assertEquals("ScreenLight", shadowOf(app()).getNextStartedActivity().getStringExtra("tf_load"));
	}

	@Test
	@Config(shadows = LevelTorch.class)
	public void toggleWithAnotherBrightnessOnlyChangesTheLevel()
	{
		CameraManager cm = addTorch(3);
		send(api("start").putExtra("brightness", 2));
		assertEquals(2, LevelTorch.level);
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
		assertNull(lastUpdate());

		send(api("load_c").putExtra("p", "some.client").putExtra("rid", 7));
		Intent r = lastUpdate();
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
		assertEquals("Strobe", i.getStringExtra("tf_load"));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(c.get().getWindow().getDecorView(), Strobe.class));
		idle(1100);
		send(api("anyl").putExtra("anyl_a", "toggle"));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();

		CameraManager cm = addTorch(0);
		send(api("anyl").putExtra("anyl_a", "start"));
		assertTrue(torch(cm));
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
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(FlashMode.getInstance().isTaskRunning());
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

		send(api("strobe").putIntegerArrayListExtra("st_d", records(100, 1, 1, 1, 100, 0, 0, 0)).putExtra("rep", true));
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals("Strobe", i.getStringExtra("tf_load"));
		assertEquals(8, i.getIntegerArrayListExtra("states").size());
		assertTrue(i.getBooleanExtra("repeat", false));
	}
}
