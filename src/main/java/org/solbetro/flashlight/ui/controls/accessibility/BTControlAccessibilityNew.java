/*
 * Subclasses TemperatureControl. After the superclass fills the accessibility node, its content
 * description is replaced with the control's description and visible text joined by one space.
 */
package org.solbetro.flashlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.ui.controls.TemperatureControl;

/**
 * Wraps TemperatureControl so the accessibility node also carries the control's visible text.
 */
public class BTControlAccessibilityNew extends TemperatureControl {
	public BTControlAccessibilityNew(Context context,
			DisplayHelper displayHelper, String text, int flags,
			boolean opaque) {
		super(context, displayHelper, text, flags, opaque);
	}

	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
	    super.onInitializeAccessibilityNodeInfo(info);
	    // super must run first, or its own description would overwrite this one. Example:
	    // description "Temperature" and text "31" give "Temperature 31"; a null part is written as
	    // "null".
	    info.setContentDescription(this.getContentDescription()+" "+this.getText());
	}
}
