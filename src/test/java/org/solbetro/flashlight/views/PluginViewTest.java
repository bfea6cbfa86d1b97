/*
 * Loads a test plugin whose view, TFView, records in static fields the message codes and answers
 * it gets from the host. The tests check how the host shows that view, carries messages between
 * plugin and host, and refuses loads that fail. Each test installs the plugin package and starts
 * MainActivity. It then opens the plugin from the light list or through the tf_load intent extra,
 * and settles before looking at the shown view or the latest dialog.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.plugin.TFView;
import org.solbetro.flashlight.ui.buttons.LightSourceButton;

@RunWith(RobolectricTestRunner.class)
public class PluginViewTest
{
	@Rule
	public final ExternalResource process = process();

	@Test
	public void anInstalledPluginOpensFromTheListAndTalksThroughTheBridge() throws Exception
	{
		install(PLUGIN, 1, true);
		ActivityController<MainActivity> ac = startSettled(new Intent());
		MainActivity a = ac.get();
		openList(a);
		assertEquals("Plugin light", button(a, PLUGIN).getContentDescription());
		button(a, PLUGIN).performClick();
		settle();

		PluginView pv = (PluginView) shown(a);
		assertEquals(PLUGIN, pv.getViewName());
		// The plugin's own view sits inside the PluginView, and its ask() sends messages to the
		// host.
		TFView plugin = all(pv, TFView.class).get(0);
		// Set up and shown through its message codes; it looked up a host string by name.
		assertTrue(TFView.codes.contains(6) && TFView.codes.contains(8));
		assertEquals(a.getString(R.string.ls_n), TFView.answer);

		// The plugin asks the host to open another light; it is told it is detached.
		plugin.ask(4, "ScreenLight", 1, null, null);
		settle();
		assertTrue(shown(a) instanceof ScreenLight);
		assertEquals(Integer.valueOf(11), TFView.codes.get(TFView.codes.size() - 1));
		ac.pause().stop().destroy();
	}

	@Test
	public void thePluginCanOpenTheStrobeWhichIsNotOpenedTwice() throws Exception
	{
		install(PLUGIN, 1, true);
		MainActivity a = startSettled(new Intent().putExtra("tf_load", PLUGIN)).get();
		all(shown(a), TFView.class).get(0).ask(4, "Strobe", 1, null, null);
		settle();
		assertTrue(shown(a) instanceof Strobe);
		// openView returns false for the view already shown, so the strobe is not opened a second
		// time.
		assertFalse(a.getViewManager().openView("Strobe", 1, null, null));
	}

	/**
	 * Sends tf_load in a new intent and returns the dialog's title and message joined by "|". The
	 * dismiss matters because getLatestAlertDialog keeps returning the old dialog when no new one
	 * appears. The isShowing check then fails instead of passing on a stale dialog.
	 */
	private static CharSequence load(ActivityController<MainActivity> ac, String pkg)
	{
		ac.newIntent(new Intent().putExtra("tf_load", pkg));
		settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pkg + " shows a dialog", d != null && d.isShowing());
		d.dismiss();
		return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
	}

	@Test
	public void eachLoadFailureEndsInTheHostsMatchingDialog()
	{
		ActivityController<MainActivity> ac = startSettled(new Intent());
		MainActivity a = ac.get();

		// The steps run in order on one activity, and TFView's switches are static. Each step
		// therefore keeps the settings of the ones before it and changes one thing.
		install(PLUGIN, 1, false);
		assertEquals(a.getString(R.string.vm_no_t) + "|" + a.getString(R.string.vm_no_m), load(ac, PLUGIN));

		install(PLUGIN, 1, true);
		TFView.sdk = 1000000;
		assertEquals(a.getString(R.string.vm_vt) + "|" + a.getString(R.string.vm_vm), load(ac, PLUGIN));

		// sdk is put back to 0 so that this step turns on mode 3 alone.
		TFView.sdk = 0;
		TFView.mode = 3;
		assertEquals(a.getString(R.string.vm_et) + "|Plugin needs a setup", load(ac, PLUGIN));

		TFView.fail = true;
		assertEquals(a.getString(R.string.vm_iet) + "|" + a.getString(R.string.vm_iem, 1004), load(ac, PLUGIN));

		install(PLUGIN + ".noview", 1, true);
		assertEquals(a.getString(R.string.vm_iet) + "|" + a.getString(R.string.vm_iem, 1001), load(ac, PLUGIN + ".noview"));
		// After all these failures, the activity is left showing the screen light.
		assertTrue(shown(a) instanceof ScreenLight);
		ac.pause().stop().destroy();
	}

	@Test
	public void aListedPluginThatIsGoneOffersItsRemoval()
	{
		install(PLUGIN, 1, true);
		ActivityController<MainActivity> ac = startSettled(new Intent());
		MainActivity a = ac.get();
		// The package is removed after the light list was stored, so its button is still listed.
		shadowOf(a.getPackageManager()).deletePackage(PLUGIN);
		openList(a);
		LightSourceButton b = button(a, PLUGIN);
		b.performClick();
		settle();

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.vm_nit), shadowOf(d).getTitle());
		assertFalse("the tapped light is let go", b.isActivated());
		// The negative button of this dialog removes the light from the stored list.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(stored(a).contains(PLUGIN));
		ac.pause().stop().destroy();
	}
}
