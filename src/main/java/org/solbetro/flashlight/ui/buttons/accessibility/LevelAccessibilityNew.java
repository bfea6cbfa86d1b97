/*
 * Brightness button for the node-info accessibility path: each time the node is initialized, its
 * content description is overwritten with the current level label, and a null label leaves
 * whatever description the superclass set.
 */
package org.solbetro.flashlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.compat.CompatBase;
import org.solbetro.flashlight.ui.buttons.BrightnessButton;

public class LevelAccessibilityNew extends BrightnessButton {
	
	public LevelAccessibilityNew(Context context, DisplayHelper dh, boolean bestBrightness, int maxFlashlev, CompatBase compat) {
		super(context, dh, bestBrightness, maxFlashlev, compat);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		// Read on every call, so the description follows level changes.
		String description = getLevelLabel();
		if (description != null) {
			info.setContentDescription(description);
		}
	}
	
}
