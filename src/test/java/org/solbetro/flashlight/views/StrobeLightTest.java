/*
 * Drives the strobe light view and holds the helpers that MorseCodeTest imports: opening a view by
 * name, the window's root, the settings panel, a setting's control and the interval bars. Tests
 * start the screen strobe or the LED toggle, then read the recorded colour or torch runs, each
 * with a duration in ms. They match these by pattern, so a run may land 10 ms either way.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;
import static org.solbetro.flashlight.views.StrobeTest.colours;
import static org.solbetro.flashlight.views.StrobeTest.idle;
import static org.solbetro.flashlight.views.StrobeTest.led;
import static org.solbetro.flashlight.views.StrobeTest.start;

import android.app.Activity;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.ui.buttons.ActionButton;

/**
 * The strobe light (issue 7, job 2): interval bars, the screen strobe in the chosen or random
 * colours, the LED strobe toggle and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StrobeLightTest
{
	static Activity openView(String name)
	{
		Activity a = start(load(name)).get();
		// The idle lets the view settle before tests look for its controls.
		idle(1000);
		return a;
	}

	static View root(Activity a)
	{
		return a.getWindow().getDecorView();
	}

	/** Opens the settings panel with the top bar's settings button. */
	static void openSettings(Activity a)
	{
		find(a, ActionButton.class).performClick();
		idle(1000);
	}

	/** The control (check box, spinner) of the settings row with this title. */
	static View setting(Activity a, String title)
	{
		ViewGroup row = (ViewGroup) row(root(a), title);
		// The row's last child is its control, placed after the title.
		return row.getChildAt(row.getChildCount() - 1);
	}

	/** Sets both interval bars (100 gives the shortest, 50 ms). */
	static void bars(Activity a, int progress)
	{
		// Every SeekBar beside the On time label is set, the on bar and the off bar alike.
		ViewGroup panel = (ViewGroup) text(root(a), "On time").getParent();
		for (int i = 0; i < panel.getChildCount(); i++)
			if (panel.getChildAt(i) instanceof SeekBar)
				((SeekBar) panel.getChildAt(i)).setProgress(progress);
	}

	@Test
	public void startPlaysTheChosenColourAndATapReturnsToTheStrobeLight() throws Exception
	{
		Activity a = openView("StrobeLight");
		openSettings(a);
		((Spinner) setting(a, "Color")).setSelection(3);
		a.onBackPressed();
		idle(1000);
		text(root(a), "Start").performClick();
		idle(1500);
		String runs = colours(a, 3000);
		// With the default bars, each red and each black run lasts 620 or 630 ms. The runs around
		// them may be cut short by the recording window.
		assertTrue(runs, runs.matches("( ff(ff0000|000000):\\d+)* ffff0000:6[23]0 ff000000:6[23]0( ff(ff0000|000000):\\d+)* "));
		// Tapping the screen strobe stops it and returns to the strobe light, with no Strobe left
		// in the tree.
		find(a, ColorFocusView.class).performClick();
		idle(1000);
		assertFalse(a.isFinishing());
		assertNotNull(find(a, StrobeLight.class));
		assertNull(find(a, Strobe.class));
	}

	@Test
	public void aRecreatedScreenStrobeGoesOnPlaying() throws Exception
	{
		ActivityController<MainActivity> c = launch(load("StrobeLight"));
		idle(1000);
		text(root(c.get()), "Start").performClick();
		idle(1500);
		c.recreate();
		idle(1000);
		String runs = colours(c.get(), 3000);
		// After recreate the strobe still plays white and black rather than stopping.
		assertTrue(runs, runs.matches(".* ffffffff:\\d+ ff000000:\\d+ .*"));
	}

	@Test
	public void randomColoursGreyTheColourChoiceAndPlayAllEight() throws Exception
	{
		Activity a = openView("StrobeLight");
		// The shortest bars give 50 ms runs, so 2000 ms holds enough runs to meet all eight
		// colours.
		bars(a, 100);
		openSettings(a);
		((CompoundButton) setting(a, "Random color")).performClick();
		// Random colour disables the Color row, which is the label's grandparent.
		assertFalse(((View) text(root(a), "Color").getParent().getParent()).isEnabled());
		a.onBackPressed();
		idle(1000);
		text(root(a), "Start").performClick();
		idle(1500);
		Set<String> seen = new HashSet<String>();
		for (String run : colours(a, 2000).trim().split(" "))
			seen.add(run.split(":")[0]);
		// Black is the off colour, so it is dropped before the colours are counted.
		seen.remove("ff000000");
		assertEquals(seen.toString(), 8, seen.size());
	}

	@Test
	public void ledToggleStrobesTheTorchAtTheBarsIntervalsUntilTheScreenStrobeStarts() throws Exception
	{
		CameraManager cm = addTorch(1);
		Activity a = openView("StrobeLight");
		ToggleButton toggle = find(a, ToggleButton.class);
		toggle.performClick();
		idle(1500);
		String runs = led(cm, 2500);
		assertTrue(runs, runs.matches(".* true:6[23]0 false:6[23]0 .*"));
		SeekBar onBar = find(a, SeekBar.class);
		onBar.setProgress(0);
		// setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
		// by hand.
		shadowOf(onBar).getOnSeekBarChangeListener().onStopTrackingTouch(onBar);
		idle(1000);
		runs = led(cm, 3500);
		// With the on bar at 0, the torch stays lit for about 1.1 to 1.2 s, while the off time
		// stays at 620 or 630 ms.
		assertTrue(runs, runs.matches(".* false:6[23]0 true:1[12][019]0 .*"));
		// Starting the screen strobe switches the LED toggle off, darkens the torch and shows
		// Strobe.
		text(root(a), "Screen strobe").performClick();
		idle(100);
		assertFalse(toggle.isChecked());
		assertFalse(torch(cm));
		assertNotNull(find(a, Strobe.class));
	}
}
