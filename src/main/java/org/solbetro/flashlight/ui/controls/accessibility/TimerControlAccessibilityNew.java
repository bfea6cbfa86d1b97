/*
 * Subclasses TimerControl. Once the superclass fills the accessibility node, the content
 * description becomes the existing description plus the control's label, separated by a space.
 */
package org.solbetro.flashlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.ui.controls.TimerControl;

public class TimerControlAccessibilityNew extends TimerControl{
	
	public TimerControlAccessibilityNew(Context context,
			DisplayHelper displayHelper, String text, int flags,
			boolean opaque) {
		super(context, displayHelper, text, flags, opaque);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
	    super.onInitializeAccessibilityNodeInfo(info);
	    // Uses getLabel rather than getText, so the result matches the label
	    // TimerControlAccessibility speaks on focus.
	    info.setContentDescription(this.getContentDescription()+" "+this.getLabel());
	}
}
