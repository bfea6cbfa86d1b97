/*
 * Drives the Morse code view under Robolectric, using view and settings helpers from
 * StrobeLightTest and StrobeTest. Each test opens the view, sets the speed, the text or the
 * settings, and then reads the screen colours or torch states it recorded. These come back as runs
 * of colour or state, each with a duration in ms. Timing checks call fastest() first, which sets a
 * 150 ms unit: a dot is 150, a dash and a letter gap are 450, and a word gap is 1050. The key
 * tests pick the second "Signal with" entry, which swaps sending for a hand key beside the legend.
 */
package org.solbetro.flashlight.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solbetro.flashlight.TestKit.*;
import static org.solbetro.flashlight.views.StrobeLightTest.openSettings;
import static org.solbetro.flashlight.views.StrobeLightTest.openView;
import static org.solbetro.flashlight.views.StrobeLightTest.root;
import static org.solbetro.flashlight.views.StrobeLightTest.setting;
import static org.solbetro.flashlight.views.StrobeTest.fill;
import static org.solbetro.flashlight.views.StrobeTest.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.camera2.CameraManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.solbetro.flashlight.MainActivity;

/**
 * Morse code (issue 7, job 3): the text sent on the screen or the LED, its checks, and the LED
 * and screen keys with the legend.
 */
@RunWith(RobolectricTestRunner.class)
public class MorseCodeTest
{
	/** Unit 150 ms: speed at its fastest. */
	static void fastest(Activity a)
	{
		// Every timing expectation below assumes this unit, so it must run before Start or before
		// the LED toggle.
		find(a, SeekBar.class).setProgress(100);
	}

	@Test
	public void screenSendsTheTextOnceInMorseTimingThenReturns() throws Exception
	{
		Activity a = openView("MorseCode");
		fastest(a);
		find(a, CheckBox.class).performClick();
		text(root(a), "Start").performClick();
		idle(100);
		// White and black runs, written in the same " colour:ms" form as the recorded runs.
		String w = " ffffffff:", b = " ff000000:";
		// S is three 150 ms white dots split by 150 ms black gaps; O below has the same shape with
		// 450 ms dashes.
		String s = w + 150 + b + 150 + w + 150 + b + 150 + w + 150;
		String o = w + 450 + b + 150 + w + 450 + b + 150 + w + 450;
		String runs = StrobeTest.colours(a, 6000);
		// Expects S, a 450 ms letter gap, O, another letter gap, then S. The trailing space forces
		// the last dot to end at exactly 150 ms, so it cannot match the start of a longer run.
		assertTrue(runs, runs.contains(s + b + 450 + o + b + 450 + s + " "));
		// After one pass the activity stays open and the Morse view is shown again rather than
		// repeating.
		assertFalse(a.isFinishing());
		assertNotNull(find(a, MorseCode.class));
	}

	@Test
	public void anInvalidCharacterIsRefusedAndEmptyTextCannotBeSent() throws Exception
	{
		ActivityController<MainActivity> c = StrobeTest.start(load("MorseCode"));
		Activity a = c.get();
		EditText edit = find(a, EditText.class);
		edit.getText().append("#");
		// Appending # is refused: the dialog appears and the default SOS text is left as it was.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid character", shadowOf(d).getTitle());
		assertEquals("SOS", edit.getText().toString());
		// An insertion inside the text is refused the same way.
		edit.getText().insert(1, "#");
		assertEquals("SOS", edit.getText().toString());
		edit.setText("  ");
		// Text made only of spaces counts as empty, so Start is disabled.
		assertFalse(text(root(a), "Start").isEnabled());
		edit.setText(" e  t ");
		assertTrue(text(root(a), "Start").isEnabled());
		// Reopening the view after destroy reads the stored text, which has been trimmed, its runs
		// of spaces cut to one and its letters upper-cased.
		c.pause().stop().destroy();
		a = openView("MorseCode");
		assertEquals("E T", find(a, EditText.class).getText().toString());
	}

	@Test
	public void ledToggleSendsTheNormalisedTextOnTheTorchAndRepeats() throws Exception
	{
		CameraManager cm = addTorch(1);
		// Vibrate is stored before the view opens so that it already applies when the toggle is
		// pressed.
		app().getSharedPreferences("MorseCode", 0).edit().putBoolean("vibrate", true).commit();
		Activity a = openView("MorseCode");
		fastest(a);
		find(a, EditText.class).setText(" e  t ");
		ToggleButton toggle = find(a, ToggleButton.class);
		toggle.performClick();
		idle(10);
		// From dark, E, a word gap, T, the seven-unit pause before the repeat, E again
		String runs = StrobeTest.led(cm, 4000);
		// With the 150 ms unit, a word gap is 7 × 150 = 1050 and a dash is 3 × 150 = 450. The
		// length of the first dark run is left open.
		assertTrue(runs, runs.matches(" false:\\d+ true:150 false:1050 true:450 false:1050 true:150 .*"));
		// With vibrate on, starting the LED stops any running vibration.
		assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isCancelled());
		toggle.performClick();
		idle(10);
		assertFalse(torch(cm));
	}

	@Test
	public void ledKeyLightsTheTorchWhileHeldBesideTheLegend() throws Exception
	{
		CameraManager cm = addTorch(1);
		Activity a = openView("MorseCode");
		openSettings(a);
		((Spinner) setting(a, "Signal with")).setSelection(1);
		a.onBackPressed();
		idle(1000);
		FocusHighlightView key = find(a, FocusHighlightView.class);
		// Touch and the D-pad centre key both light the torch only between their down and up
		// events.
		touch(key, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(torch(cm));
		touch(key, MotionEvent.ACTION_UP, 10, 10);
		assertFalse(torch(cm));
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(torch(cm));
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(torch(cm));
		// Other keys, back among them, are left to the activity.
		assertFalse(key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		// The legend is the key's next sibling: two text columns laid out side by side.
		ViewGroup legend = (ViewGroup) ((ViewGroup) key.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, legend.getVisibility());
		assertEquals(2, legend.getChildCount());
		View first = legend.getChildAt(0), second = legend.getChildAt(1);
		assertTrue(second.getTop() == first.getTop() && second.getLeft() > first.getRight());
		int lines = 0;
		for (int i = 0; i < 2; i++)
			lines += ((TextView) legend.getChildAt(i)).getText().toString().split("\n").length;
		// Together the two columns list 40 lines. The second column holds S and T, each followed
		// by its dots and dashes.
		assertEquals(40, lines);
		assertTrue(((TextView) legend.getChildAt(1)).getText().toString().contains("S • • •\nT –"));
	}

	@Test
	public void screenKeyPaintsTheColourWhileHeldAndTheLegendCanBeHidden() throws Exception
	{
		Activity a = openView("MorseCode");
		openSettings(a);
		// Typed text shows no legend, so its toggle is shown unchecked: two taps hide it.
		CompoundButton legend = (CompoundButton) setting(a, "Show the Morse legend");
		assertFalse(legend.isChecked());
		((Spinner) setting(a, "Signal with")).setSelection(1);
		((Spinner) setting(a, "Color")).setSelection(3);
		legend.performClick();
		legend.performClick();
		a.onBackPressed();
		idle(1000);
		FocusHighlightView key = find(a, FocusHighlightView.class);
		touch(key, MotionEvent.ACTION_DOWN, 10, 10);
		// Colour entry 3 fills the key opaque red while it is held and clears the fill to 0 on
		// release.
		assertEquals(0xffff0000, fill(key));
		touch(key, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(0, fill(key));
		assertEquals(View.GONE, ((View) ((ViewGroup) key.getParent()).getChildAt(1)).getVisibility());
	}
}
