/*
 * Opens the settings panel from MainActivity's menu item or action button. It checks the panel's
 * section order and closing, a managed restriction, and that each global switch is stored and
 * acted on at once. Helpers find the SettingsMenu inside the view manager, which yields null once
 * the panel is closed. They locate a row by climbing from the view showing a string resource up to
 * the menu's direct child. Taps go through the row and are followed by a short idle, so the work
 * they start runs before the asserts.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.TestKit;
import org.solbetro.flashlight.notification.CuttingEdgeNotificationService;
import org.solbetro.flashlight.ui.buttons.ActionButton;

/**
 * Issue 8: the settings panel, opened from the main screen's action button or menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest
{
	@Rule
	public final ExternalResource process = process();

	private static MainActivity start()
	{
		return TestKit.start(new Intent(app(), MainActivity.class)).get();
	}

	private static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static SettingsMenu panel(MainActivity a)
	{
		return find(a.getViewManager(), SettingsMenu.class);
	}

	private static SettingsMenu openByMenu(MainActivity a)
	{
		// Menu item 1 toggles the panel, so a second call closes it and returns null.
		shadowOf(a).clickMenuItem(1);
		idle(1000);
		return panel(a);
	}

	/**
	 * The panel's row (a direct child of the list) that shows this text.
	 */
	private static View row(SettingsMenu menu, int text)
	{
		View t = text(menu, app().getString(text));
		// The loop also stops on null, so a row that is not shown yields null, as the restriction
		// test expects.
		while (t != null && t.getParent() != menu)
			t = (View) t.getParent();
		return t;
	}

	private static void tap(SettingsMenu menu, int text)
	{
		row(menu, text).performClick();
		idle(100);
	}

	private static int index(SettingsMenu menu, int text)
	{
		return menu.indexOfChild(row(menu, text));
	}

	@Test
	@Config(qualifiers = "large")
	public void theActionButtonOpensTheViewsSectionThenTheGlobalOneAndATapOutsideCloses()
	{
		MainActivity a = start();
		find(a.getViewManager(), ActionButton.class).performClick();
		idle(1000);
		SettingsMenu menu = panel(a);
		// The view's own section comes first, then the global section, then the set_ask row.
		assertTrue(index(menu, R.string.set_ds) < index(menu, R.string.set_glob));
		assertTrue(index(menu, R.string.set_glob) < index(menu, R.string.set_ask));

		// Clicking the PerformClickView stands for the tap outside the panel.
		find(a.getViewManager(), PerformClickView.class).performClick();
		idle(1000);
		assertNull(panel(a));
	}

	@Test
	public void theMenuOpensThePanelAndBackClosesIt()
	{
		MainActivity a = start();
		assertNotNull(openByMenu(a));
		a.onBackPressed();
		idle(1000);
		assertNull(panel(a));
		// Back closes only the panel; the activity keeps running.
		assertFalse(a.isFinishing());
	}

	@Test
	public void aSecondMenuPressClosesThePanel()
	{
		MainActivity a = start();
		assertNotNull(openByMenu(a));
		assertNull(openByMenu(a));
	}

	@Test
	public void aManagedConfigurationCanForbidTheGlobalSection()
	{
		Bundle restrictions = new Bundle();
		// With r_s_global false in the app restrictions, the global rows are left out while the
		// view's section stays.
		restrictions.putBoolean("r_s_global", false);
		shadowOf(app().getSystemService(RestrictionsManager.class)).setApplicationRestrictions(restrictions);
		SettingsMenu menu = openByMenu(start());
		assertNotNull(row(menu, R.string.set_ds));
		assertNull(row(menu, R.string.set_glob));
	}

	@Test
	public void globalSwitchesAreStoredAndActedOnAtOnce()
	{
		// A signed plugin light, so that plugin icons have a plugin to tell.
		install(PLUGIN, 0, true);
		prefs().edit().putBoolean("l_glntut", true).commit();
		MainActivity a = start();
		SettingsMenu menu = openByMenu(a);
		// Services started while the activity came up are cleared first. The next started service
		// seen later is then the one the second tap starts.
		shadowOf(app()).clearStartedServices();

		tap(menu, R.string.set_sn);
		// The first tap turns the LED notification off and stops its service; the second tap turns
		// it back on and starts it again.
		assertFalse(BaseFlashlightView.isLedNotificationEnabled(app()));
		assertEquals(CuttingEdgeNotificationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		tap(menu, R.string.set_sn);
		assertEquals(CuttingEdgeNotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		shadowOf(app()).clearBroadcastIntents();
		tap(menu, R.string.set_pi);
		assertFalse(prefs().getBoolean("settings_picons", true));
		// The change is broadcast as PLUGIN_UPDATE to the plugin package, with cmp_en false to
		// match the stored false.
		Intent update = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("org.solbetro.flashlight.PLUGIN_UPDATE", update.getAction());
		assertEquals("org.solbetro.flashlight.plugin", update.getPackage());
		assertFalse(update.getBooleanExtra("cmp_en", true));

		// With set_ask on, the first back closes the panel and the second shows the exit dialog
		// instead of leaving.
		tap(menu, R.string.set_ask);
		a.onBackPressed();
		idle(1000);
		a.onBackPressed();
		assertEquals(app().getString(R.string.vm_exit_t), shadowOf(dialog()).getTitle());
	}

	@Test
	public void shareAndPrivacyPolicyOpenTheirLinks()
	{
		MainActivity a = start();
		SettingsMenu menu = openByMenu(a);
		tap(menu, R.string.set_pri);
		// The privacy row starts an ACTION_VIEW activity; the share row shows a dialog titled with
		// its own string.
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

		tap(menu, R.string.set_sha);
		assertEquals(app().getString(R.string.set_sha), shadowOf(dialog()).getTitle());
	}

	@Test
	public void theOrientationIsAppliedAtOnceAndAgainAtTheNextStart()
	{
		MainActivity a = start();
		Spinner orientation = find(row(openByMenu(a), R.string.set_or), Spinner.class);
		orientation.setSelection(2);
		View decor = a.getWindow().getDecorView();
		// A portrait-shaped 480 × 800 layout pass runs before the check, so landscape can only
		// come from the setting.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		idle(100);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// The choice is also stored, and a fresh start after the activities are destroyed requests
		// landscape again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, BaseFlashlightView.getScreenOrientation(app()));

		destroyStarted();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().getRequestedOrientation());
	}

	@Test
	public void keepTheScreenOnKeepsItOnWhileTheTorchIsLit()
	{
		addTorch(0);
		MainActivity a = start();
		// The screen wake lock is held from the start, while the torch is lit.
		WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screen.isHeld());
		SettingsMenu menu = openByMenu(a);
		tap(menu, R.string.set_ks);
		assertFalse(screen.isHeld());
		tap(menu, R.string.set_ks);
		assertTrue(screen.isHeld());
		// Stopping the light through the api releases the lock even with the setting on.
		send(api("stop"));
		assertFalse(screen.isHeld());
	}
}
