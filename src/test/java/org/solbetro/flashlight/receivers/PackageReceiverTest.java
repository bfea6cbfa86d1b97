/*
 * Drives the app's reaction to plugin packages being installed, updated and removed, through
 * Robolectric's shadow package manager. Each test first changes the package manager (install or
 * deletePackage) and only then sends the matching ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REMOVED
 * event, so the package state and the event agree when the app handles it. The tests check four
 * places where the plugin appears: the stored view database, the light-source list, the "lsicn_"
 * icon file and the running activity. The process rule wraps every test.
 */
package org.solbetro.flashlight.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.content.Intent;
import android.os.Process;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.views.PluginView;
import org.solbetro.flashlight.views.ScreenLight;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest
{
	@Rule
	public final ExternalResource process = process();

	@Test
	public void withTheAppOpenAnInstalledPluginJoinsTheListAndARemovedOneLeavesIt() throws Exception
	{
		ActivityController<MainActivity> ac = startSettled(new Intent());
		MainActivity a = ac.get();
		openList(a);
		// The plugin is not installed yet, so the open list has no button for it; this makes the
		// later appearance meaningful.
		assertNull(button(a, PLUGIN));

		// Installed before the event is sent, so the package is already present when the added
		// event is handled.
		install(PLUGIN, 1, true);
		packageEvent(Intent.ACTION_PACKAGE_ADDED, PLUGIN, false);
		// Counts database entries whose reference name is the plugin: exactly one means the
		// install added it once and made no duplicate.
		assertEquals(1, a.getViewManager().getViewDatabase().getEntries().stream().filter(e -> PLUGIN.equals(((org.solbetro.flashlight.ui.db.DataEntry) e).getRefName())).count());
		// A newly installed plugin is appended, so it is the last name in the list.
		assertEquals(PLUGIN, listed(a).get(listed(a).size() - 1));
		// The icon is saved in the files directory as "lsicn_" plus the package name; the removal
		// below must delete this same file.
		File icon = new File(a.getFilesDir(), "lsicn_" + PLUGIN);
		assertTrue(icon.exists());

		shadowOf(a.getPackageManager()).deletePackage(PLUGIN);
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, PLUGIN, false);
		assertFalse(stored(a).contains(PLUGIN));
		assertFalse(listed(a).contains(PLUGIN));
		assertFalse("its icon is deleted", icon.exists());
		ac.pause().stop().destroy();
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void aPluginRemovedUnderTheListGivesWayToTheDefaultLightThroughARotation() throws Exception
	{
		install(PLUGIN, 1, true);
		// tf_load opens the app on the plugin, so the plugin is the light under the list when its
		// package goes away.
		ActivityController<MainActivity> ac = startSettled(new Intent().putExtra("tf_load", PLUGIN));
		MainActivity a = ac.get();
		openList(a);
		shadowOf(a.getPackageManager()).deletePackage(PLUGIN);
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, PLUGIN, false);
		// "+land" adds landscape to the test's xlarge-port qualifiers, and the configuration
		// change then rebuilds the activity as a real rotation would.
		RuntimeEnvironment.setQualifiers("+land");
		ac.configurationChange(a.getResources().getConfiguration());
		// Back closes the list's tutorial, then the list.
		a.onBackPressed();
		settle();
		a.onBackPressed();
		settle();
		// With the plugin gone, closing the list falls back to the screen light, and it is laid
		// out for landscape.
		assertTrue(shown(a) instanceof ScreenLight);
		assertTrue(shown(a).isLandscape());
	}

	@Test
	public void anUpdateOfTheShownPluginRestartsTheAppOnIt() throws Exception
	{
		install(PLUGIN, 1, true);
		ActivityController<MainActivity> ac = startSettled(new Intent().putExtra("tf_load", PLUGIN));
		MainActivity a = ac.get();
		assertTrue(shown(a) instanceof PluginView);

		// Clears earlier records so the killed-process check below sees only what this update
		// does.
		ShadowProcess.clearKilledProcesses();
		install(PLUGIN, 2, true);
		// Version 2 of the same package is sent with the last flag true, where the fresh-install
		// events in this class pass false.
		packageEvent(Intent.ACTION_PACKAGE_ADDED, PLUGIN, true);
		// An update of the plugin on screen finishes the activity, starts MainActivity again with
		// tf_load on the plugin and kills the current process.
		assertTrue(a.isFinishing());
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PLUGIN, next.getStringExtra("tf_load"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void withNoUiAnInstallIsQueuedForTheNextStartAndARemovalDropsTheEntry() throws Exception
	{
		// The activity is created and fully destroyed first, so no UI is alive when the install
		// arrives.
		startSettled(new Intent()).pause().stop().destroy();

		install(PLUGIN, 1, true);
		packageEvent(Intent.ACTION_PACKAGE_ADDED, PLUGIN, false);
		// With no UI, the install leaves the "views_db_check" marker file and sends a broadcast
		// addressed to the plugin's package.
		assertTrue(new File(app().getFilesDir(), "views_db_check").exists());
		assertEquals(PLUGIN, shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getPackage());

		ActivityController<MainActivity> ac = startSettled(new Intent());
		// The next start takes in the queued install: the plugin is stored and the marker file is
		// removed.
		assertTrue(stored(ac.get()).contains(PLUGIN));
		assertFalse(new File(app().getFilesDir(), "views_db_check").exists());
		ac.pause().stop().destroy();

		shadowOf(app().getPackageManager()).deletePackage(PLUGIN);
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, PLUGIN, false);
		// A removal with no UI still drops the stored entry, as the next start shows.
		assertFalse(stored(startSettled(new Intent()).get()).contains(PLUGIN));
	}
}
