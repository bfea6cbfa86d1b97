/*
 * Timer control showing minutes. setMinutes updates the text, tints the button red at 0 and uses
 * the default look otherwise, and unless silent it announces the getLabel text through the parent
 * view.
 */
package org.solbetro.flashlight.ui.controls;

import android.content.Context;
import android.view.View;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.R;

public class TimerControl extends ControlButton {
	
	private int minutes;
	
	public TimerControl(Context context, DisplayHelper dh, String prefKey, int width, boolean useDarkTheme) {
		super(context, dh, prefKey, dh.getDrawable(R.drawable.timer_icon), width, dh.scale(12), useDarkTheme);
		// Starts at -1, shown as "--" and spoken as the off string, without announcing.
		setMinutes(-1, true);
		AccessibilityHelper.setContentDescription(this, R.string.set_t, new Object[0]);
	}
	
	public final void setMinutes(int value, boolean silent) {
		minutes = value;
		switch (minutes) {
		case -1:
			setText("--  ");
			applyState(0, isFocused());
			break;
		default:
			String label = "";
			// Single digits get a leading space, so 5 becomes " 5  " and 12 becomes "12  ".
			if (minutes < 10)
				label += " ";
			label += minutes;
			setText(label + "  ");
			if (minutes == 0) {
				applyState(0xffd90000, isFocused());
			} else {
				applyState(0, isFocused());
			}
			break;
		}
		if (!silent) {
			AccessibilityHelper.announce((View) getParent(), getLabel());
		}
	}
	
	protected final String getLabel() {
		String text;
		Context context = getContext();
		switch (minutes) {
		case -1:
			text = context.getString(R.string.ui_toff);
			break;
		default:
			// 1 uses a singular string; every other value, 0 included, is formatted into ui_tm.
			if (minutes == 1) {
				text = context.getString(R.string.ui_t1m);
			} else {
				text = context.getString(R.string.ui_tm, minutes);
			}
			break;
		}
		return text;
	}
	
}
