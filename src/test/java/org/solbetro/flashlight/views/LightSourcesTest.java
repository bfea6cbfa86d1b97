/*
 * Tests the light-source list that the torch button opens over the current light. openList shows
 * it, listed reads the light names in display order, button finds a light's button by name, and
 * drag long-presses one button and drops it on another. The order has to survive a restart, so
 * those tests destroy the activity and start a fresh MainActivity before reading the list again.
 * The process rule wraps every test.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;

import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.MoreAppsLayout;

@RunWith(RobolectricTestRunner.class)
public class LightSourcesTest
{
	@Rule
	public final ExternalResource process = process();

	/**
	 * Starts the app on the light-source list, its first-run tutorial closed.
	 */
	private static ActivityController<MainActivity> startOnTheList()
	{
		// The list's first-run tutorial opens with it; the one back press closes only the
		// tutorial.
		ActivityController<MainActivity> ac = startSettled(new Intent());
		openList(ac.get());
		ac.get().onBackPressed();
		settle();
		return ac;
	}

	@Test
	public void torchButtonOpensTheListWithItsTutorialOnceAndATapOpensThatLight()
	{
		ActivityController<MainActivity> ac = startSettled(new Intent());
		MainActivity a = ac.get();
		assertTrue(shown(a) instanceof ScreenLight);

		openList(a);
		assertTrue(shown(a) instanceof LightSources);
		// No camera: the LED light is left out.
		assertEquals(Arrays.asList("ScreenLight", "StrobeLight", "MorseCode", "ColorLight", "AdditionalLights"), listed(a));
		assertEquals(a.getString(R.string.s_n), button(a, "ScreenLight").getContentDescription());
		// Exactly one tutorial hint is shown on the first open.
		assertEquals(1, all(a.getWindow().getDecorView(), LightSourcesHint.class).size());

		// Back first closes the tutorial, then returns to the light underneath.
		a.onBackPressed();
		settle();
		assertTrue(shown(a) instanceof LightSources);
		assertTrue(all(a.getWindow().getDecorView(), LightSourcesHint.class).isEmpty());
		a.onBackPressed();
		settle();
		assertTrue(shown(a) instanceof ScreenLight);
		assertFalse(a.isFinishing());

		openList(a);
		// Opened a second time, the list shows no tutorial.
		assertTrue(all(a.getWindow().getDecorView(), LightSourcesHint.class).isEmpty());
		button(a, "StrobeLight").performClick();
		settle();
		assertTrue(shown(a) instanceof StrobeLight);
		ac.pause().stop().destroy();
	}

	@Test
	public void longPressAndDragReordersTheListAndTheOrderSurvivesARestart()
	{
		ActivityController<MainActivity> ac = startOnTheList();
		MainActivity a = ac.get();

		// Dropping ScreenLight on MorseCode moves it from position 0 to 2, and StrobeLight and
		// MorseCode each move up one.
		drag(a, "ScreenLight", "MorseCode");
		LightSources ls = (LightSources) shown(a);
		assertTrue(ls.isEditing());
		assertEquals(Arrays.asList("StrobeLight", "MorseCode", "ScreenLight", "ColorLight", "AdditionalLights"), listed(a));

		// While sorting, a tap opens nothing and back only ends the sorting.
		button(a, "ColorLight").performClick();
		settle();
		assertTrue(shown(a) instanceof LightSources);
		a.onBackPressed();
		settle();
		assertFalse(ls.isEditing());
		assertTrue(shown(a) instanceof LightSources);
		ac.pause().stop().destroy();

		// A fresh start reads the stored order, so the dragged order comes back.
		MainActivity b = startSettled(new Intent()).get();
		openList(b);
		assertEquals(Arrays.asList("StrobeLight", "MorseCode", "ScreenLight", "ColorLight", "AdditionalLights"), listed(b));
	}

	@Test
	public void withTheLedHiddenADraggedOrderIsStoredAsShownAndStartsOnItsFirstLight()
	{
		ActivityController<MainActivity> ac = startOnTheList();
		MainActivity a = ac.get();

		// No camera: the LED entry is stored first but not shown. Strobe goes from 2 to 3.
		drag(a, "StrobeLight", "MorseCode");
		// The shown order is checked after the drag and again after the restart.
		List<String> order = Arrays.asList("ScreenLight", "MorseCode", "StrobeLight", "ColorLight", "AdditionalLights");
		assertEquals(order, listed(a));
		ac.pause().stop().destroy();

		MainActivity b = startSettled(new Intent()).get();
		// Although LEDLight is stored first, it is not shown here, so the app starts on
		// ScreenLight, the first shown light.
		assertTrue(shown(b) instanceof ScreenLight);
		openList(b);
		assertEquals(order, listed(b));
	}

	@Test
	public void additionalLightsShowItsTutorialOnceAndGateTheInterstitial()
	{
		ActivityController<MainActivity> ac = startSettled(new Intent());
		MainActivity a = ac.get();
		openList(a);
		button(a, "AdditionalLights").performClick();
		settle();
		AdditionalLights al = (AdditionalLights) shown(a);
		View decor = a.getWindow().getDecorView();
		// The first visit shows one tutorial panel and one MoreAppsLayout.
		assertEquals(1, all(decor, AdditionalLightsPanel.class).size());
		assertEquals(1, all(decor, MoreAppsLayout.class).size());

		// The panel's first Button closes it.
		Button ok = all(all(decor, AdditionalLightsPanel.class).get(0), Button.class).get(0);
		ok.performClick();
		settle();
		assertTrue(all(decor, AdditionalLightsPanel.class).isEmpty());

		// An interstitial may follow only when none was shown in the last three hours.
		assertTrue(al.isDismissible());
		// onAdShown records an interstitial, so within the three-hour window the view is no longer
		// dismissible.
		a.getViewManager().onAdShown();
		assertFalse(al.isDismissible());

		openList(a);
		button(a, "AdditionalLights").performClick();
		settle();
		assertTrue(shown(a) instanceof AdditionalLights);
		// The second visit opens the view without its tutorial.
		assertTrue(all(decor, AdditionalLightsPanel.class).isEmpty());
		ac.pause().stop().destroy();
	}

	@Test
	public void theLedLightFromTheListTellsOfACameraTakenByAnotherApp()
	{
		addTorch(1);
		MainActivity a = startSettled(load("ScreenLight")).get();
		// Robolectric's static torchCallbacks set is read by reflection, and each registered
		// callback is told that camera "0" is unavailable.
		for (Object c : (Set<?>) ReflectionHelpers.getStaticField(ShadowCameraManager.class, "torchCallbacks"))
			((CameraManager.TorchCallback) c).onTorchModeUnavailable("0");
		openList(a);
		button(a, "LEDLight").performClick();
		settle();
		// Picking the LED light then shows the dialog titled with vm_et.
		assertEquals(a.getString(R.string.vm_et), shadowOf(dialog()).getTitle());
	}
}
