/*
 * Drives MainActivity through Robolectric's ActivityController with helpers statically imported
 * from TestKit. Each test starts the activity from an intent, acts on it as the system or the user
 * would (new intents, lifecycle steps, back presses, menu clicks, dialog buttons, keyguard
 * changes), and then asserts on the light shown, the window flags, dialogs, started activities or
 * whether the activity is finishing.
 */
package org.solbetro.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.devuni.misc.settings.SettingsMenu;

import org.solbetro.flashlight.compat.MessageBar;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.ActionButton;
import org.solbetro.flashlight.ui.buttons.TorchButton;
import org.solbetro.flashlight.views.LEDLight;
import org.solbetro.flashlight.views.LightSources;
import org.solbetro.flashlight.views.MorseCode;
import org.solbetro.flashlight.views.ScreenLight;
import org.solbetro.flashlight.views.StrobeLight;

/**
 * Issue 4: the app's start and its main screen, driven through MainActivity as Android drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Rule
	public final ExternalResource process = process();

	@Test
	public void startShowsTheLedLightWithTheTopBarWhereATorchExists()
	{
		// The torch added here is the only difference from the next test, where the same start
		// shows ScreenLight.
		addTorch(0);
		MainActivity a = start(new Intent(app(), MainActivity.class)).get();
		assertTrue(shown(a) instanceof LEDLight);
		MessageBar bar = find(a.getViewManager(), MessageBar.class);
		assertNotNull(find(bar, TorchButton.class));
		assertNotNull(find(bar, ActionButton.class));
	}

	@Test
	public void startShowsTheScreenLightWithoutATorch()
	{
		assertTrue(shown(start(new Intent(app(), MainActivity.class)).get()) instanceof ScreenLight);
	}

	@Test
	public void aNamedLightOpensAtStartAndByNewIntentButNotFromHistory()
	{
		// With both extras set, the window must show over the lock screen and turn the screen on.
		ActivityController<MainActivity> c = start(load("StrobeLight").putExtra("tf_over_ls", true).putExtra("tf_turn_ls", true));
		MainActivity a = c.get();
		assertTrue(shown(a) instanceof StrobeLight);
		int flags = a.getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// The last update intent must name the light that was opened.
		Intent update = lastUpdate();
		assertEquals("StrobeLight", update.getStringExtra("rn"));
		assertEquals(4, update.getIntExtra("la", 0));

		c.newIntent(load("MorseCode"));
		idle(1000);
		assertTrue(shown(a) instanceof MorseCode);
		// A relaunch from history carries a light name too, but MorseCode must stay shown.
		c.newIntent(load("ScreenLight").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		idle(1000);
		assertTrue(shown(a) instanceof MorseCode);
	}

	@Test
	public void aTriggeredStartClosesAfterItsTimeout()
	{
		// Checks that the activity is not finishing right after start and that it is finishing
		// after idling 1500 ms.
		MainActivity a = start(load("ScreenLight").putExtra("__i_", true).putExtra("tout", 2000)).get();
		assertFalse(a.isFinishing());
		idle(1500);
		assertTrue(a.isFinishing());
	}

	@Test
	public void exsffFinishesOnlyAStopThatLeavesTheWindowFocused()
	{
		ActivityController<MainActivity> c = start(load("ScreenLight").putExtra("exsff", true));
		// A stop that comes before the window ever had focus leaves the activity running; after
		// focus is gained, the next stop finishes it.
		c.pause().stop();
		assertFalse(c.get().isFinishing());
		c.restart().start().resume();
		c.windowFocusChanged(true);
		c.pause().stop();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void aLightThatCannotShowGetsItsDialogAndTheDefaultLight()
	{
		String pkg = "org.solbetro.flashlight.p48";
		// Installed first with false, so the light cannot show: its dialog appears, and OK falls
		// back to the ScreenLight.
		install(pkg, 0, false);
		ActivityController<MainActivity> c = start(load(pkg));
		assertEquals(app().getString(R.string.vm_no_t), shadowOf(dialog()).getTitle());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
		assertTrue(shown(c.get()) instanceof ScreenLight);

		// Signed like the app, it loads but has no view class: an internal error with its code.
		install(pkg, 0, true);
		c.newIntent(load(pkg));
		idle(1000);
		assertEquals(app().getString(R.string.vm_iem, 1001), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void backClosesThePanelFirstThenAsksBeforeExitWhenSet()
	{
		// commit writes the option before the activity is started and reads it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("settings_ask_exit", true).commit();
		MainActivity a = start(new Intent(app(), MainActivity.class)).get();
		// Menu item 1 opens the SettingsMenu panel.
		shadowOf(a).clickMenuItem(1);
		idle(1000);
		assertNotNull(find(a.getViewManager(), SettingsMenu.class));
		// The first back press only closes the panel and asks nothing.
		a.onBackPressed();
		idle(1000);
		assertNull(find(a.getViewManager(), SettingsMenu.class));
		assertNull(dialog());

		a.onBackPressed();
		assertEquals(app().getString(R.string.vm_exit_t), shadowOf(dialog()).getTitle());
		// The negative button keeps the activity open; the positive one, on the next back press,
		// finishes it.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backFinishesWithoutAskingByDefault()
	{
		MainActivity a = start(new Intent(app(), MainActivity.class)).get();
		a.onBackPressed();
		assertNull(dialog());
		assertTrue(a.isFinishing());
	}

	@Test
	public void recreationKeepsTheLightAndTheLightSourcesOverIt()
	{
		ActivityController<MainActivity> c = start(load("StrobeLight"));
		// The torch button opens LightSources over the strobe light.
		find(c.get().getViewManager(), TorchButton.class).performClick();
		idle(1000);
		assertTrue(shown(c.get()) instanceof LightSources);

		// After recreation, both LightSources and the StrobeLight under it as the secondary view
		// must be restored.
		c.recreate();
		idle(1000);
		OverlayHost host = c.get().getViewManager();
		assertTrue(shown(c.get()) instanceof LightSources);
		assertTrue(host.getSecondaryView() instanceof StrobeLight);
	}

	@Test
	public void aLaunchWhileLockedWaitsForTheUnlock()
	{
		MainActivity a = start(new Intent(app(), MainActivity.class)).get();
		KeyguardManager km = app().getSystemService(KeyguardManager.class);
		// With a locked, secure keyguard, the launch is held until ACTION_USER_PRESENT arrives,
		// and then the very same intent is started.
		shadowOf(km).setKeyguardLocked(true);
		shadowOf(km).setIsKeyguardSecure(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"));
		a.startActivity(web);
		idle(100);
		assertNull(shadowOf(a).getNextStartedActivity());
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(100);
		assertSame(web, shadowOf(a).getNextStartedActivity());

		// Without a secure lock the launch only waits for the keyguard to be dismissed.
		shadowOf(km).setIsKeyguardSecure(false);
		// Even without a secure lock it does not start at once, only after idling 100 ms.
		a.startActivity(web);
		assertNull(shadowOf(a).getNextStartedActivity());
		idle(100);
		assertSame(web, shadowOf(a).getNextStartedActivity());
	}
}
