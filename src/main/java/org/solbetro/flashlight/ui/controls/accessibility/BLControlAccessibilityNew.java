/*
 * Subclasses BatteryControl so accessibility services get the control's content description
 * followed by its visible text, and always see the node as enabled.
 */
package org.solbetro.flashlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.ui.controls.BatteryControl;

public class BLControlAccessibilityNew extends BatteryControl {
	public BLControlAccessibilityNew(Context context,
			DisplayHelper displayHelper, String text, int flags,
			boolean opaque) {
		super(context, displayHelper, text, flags, opaque);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
	    super.onInitializeAccessibilityNodeInfo(info);
	    // This is set after the superclass fills the node, so any enabled state set there is
	    // overridden.
	    info.setEnabled(true);
	    info.setContentDescription(this.getContentDescription()+" "+this.getText());
	}


}
