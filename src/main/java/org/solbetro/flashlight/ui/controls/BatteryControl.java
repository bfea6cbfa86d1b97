/*
 * Read-only battery percentage display: setBatteryLevel picks red for 10% or less, orange for 11
 * to 20%, and the default look otherwise, passes that colour to applyState and sets the label.
 */
package org.solbetro.flashlight.ui.controls;

import android.content.Context;
import android.view.View;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.R;

public class BatteryControl extends ControlButton {
	
	private int batteryLevel;
	private long lastNotifyTime;
	
	public BatteryControl(Context context, DisplayHelper dh, String prefKey, int width, boolean useDarkTheme) {
		super(context, dh, prefKey, dh.getDrawable(R.drawable.battery_icon), width, 0, useDarkTheme);
		setClickable(false);
		setEnabled(false);
		AccessibilityHelper.setContentDescription(this, R.string.set_bt, new Object[0]);
	}
	
	public final void setBatteryLevel(int level, boolean announce) {
		int stateID = 0;
		if (level <= 10) {
			if (batteryLevel > 10) {
				long now = System.currentTimeMillis();
				// Announces only when the level falls from above 10 to 10 or below, announce is
				// set, and more than 60000 ms have passed since the last announcement.
				// batteryLevel starts at 0, so a first reading of 5 is not announced.
				if (announce && (lastNotifyTime == 0 || (lastNotifyTime + 60000) < now)) {
					lastNotifyTime = now;
					AccessibilityHelper.announce((View) getParent(), getContext().getString(R.string.set_bt) + " " + level + "%");
				}
				stateID = 0xffd90000;
			} else {
				stateID = 0xffd90000;
			}
		} else if (level <= 20) {
			stateID = 0xffbc5800;
		}
		batteryLevel = level;
		applyState(stateID, isFocused());
		setText(level + "%");
	}
	
	@Override
	public void onClick(View v) {
		//ignore
	}
	
}
