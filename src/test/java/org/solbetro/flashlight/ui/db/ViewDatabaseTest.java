/*
 * Checks how the view database, kept in the serialised "views_db" file, is built and brought up to
 * date when the app starts. store writes a list of DataEntry objects with ObjectOutputStream so
 * that a start finds that file already there; startSettled then starts MainActivity, and stored
 * reads back the entry names in order. pluginUpdates collects the target package of every
 * PLUGIN_UPDATE broadcast sent so far, in the order they were sent.
 */
package org.solbetro.flashlight.ui.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.views.ScreenLight;

@RunWith(RobolectricTestRunner.class)
public class ViewDatabaseTest
{
	@Rule
	public final ExternalResource process = process();

	private static ArrayList<String> pluginUpdates()
	{
		ArrayList<String> out = new ArrayList<String>();
		// Reads every broadcast sent so far in the test, so updates sent at earlier starts are
		// included too.
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("org.solbetro.flashlight.PLUGIN_UPDATE".equals(i.getAction()))
				out.add(i.getPackage());
		return out;
	}

	/**
	 * Writes the view database as an earlier run left it: shown local entries of that version.
	 */
	private static void store(int version, String... names) throws Exception
	{
		ArrayList<DataEntry> old = new ArrayList<DataEntry>();
		for (String name : names)
		{
			DataEntry e = new DataEntry();
			e.setEntryInfo(true, name, 2, version);
			old.add(e);
		}
		// MODE_PRIVATE replaces any existing file, and try-with-resources closes the stream so the
		// whole list is written before the app starts.
		try (ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput("views_db", Context.MODE_PRIVATE)))
		{
			out.writeObject(old);
		}
	}

	@Test
	public void theFirstRunStoresTheBuiltInLightsAndTheInstalledPlugins()
	{
		install(PLUGIN, 1, true);
		install("org.solbetro.flashlight.foreign", 1, false);
		MainActivity a = startSettled(new Intent()).get();

		// The built-in lights come first in a fixed order and the plugin last; the package
		// installed with false gets no entry.
		assertEquals(Arrays.asList("LEDLight", "ScreenLight", "StrobeLight", "MorseCode", "ColorLight", "AdditionalLights", PLUGIN), stored(a));
		assertTrue(new File(a.getFilesDir(), "views_db").length() > 0);
		assertTrue("the plugin's icon is saved", new File(a.getFilesDir(), "lsicn_" + PLUGIN).exists());
		// Both plugins are told; a plugin signed by others gets no entry, and the app is no plugin.
		assertEquals(Arrays.asList(PLUGIN, "org.solbetro.flashlight.foreign"), pluginUpdates());
	}

	@Test
	public void aFullSyncKeepsEachKnownLocalEntryOnceAndDropsUnknownOnes() throws Exception
	{
		// -1 is not the app's version, so the start fully syncs: the unknown "Retired" goes, the
		// duplicate ScreenLight is kept once in front, and the missing built-ins follow it.
		store(-1, "Retired", "ScreenLight", "ScreenLight");
		MainActivity a = startSettled(new Intent()).get();

		assertEquals(Arrays.asList("ScreenLight", "LEDLight", "StrobeLight", "MorseCode", "ColorLight", "AdditionalLights"), stored(a));
		// The kept entry was rebuilt for this app version: it has its name again.
		DataEntry screen = a.getViewManager().getViewDatabase().findEntry("ScreenLight");
		assertEquals(a.getString(R.string.s_n), screen.getName(a));
		assertFalse(screen.getVersion() == -1);
	}

	@Test
	public void aStoredLightThatNoLongerExistsIsPassedOverForTheDefault() throws Exception
	{
		Context ctx = app();
		// Stored under the app's own versionCode with vdb_sync already true, leaving "Retired"
		// first in the stored order; the start must skip it and show the screen light.
		store(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode, "Retired", "ScreenLight");
		ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0).edit().putBoolean("vdb_sync", true).commit();
		MainActivity a = startSettled(new Intent()).get();

		assertTrue(shown(a) instanceof ScreenLight);
	}
}
