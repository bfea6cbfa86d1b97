/*
 * Brightness button for the event-based accessibility path: after the superclass fills the event,
 * a focus event has its text replaced by the current level label, so only the level is spoken.
 * Other event types, or a null label, keep the superclass text.
 */
package org.solbetro.flashlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.compat.CompatBase;
import org.solbetro.flashlight.ui.buttons.BrightnessButton;

public class LevelAccessibility extends BrightnessButton {
	
	public LevelAccessibility(Context context, DisplayHelper dh, boolean bestBrightness, int maxFlashlev, CompatBase compat) {
		super(context, dh, bestBrightness, maxFlashlev, compat);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			String description = getLevelLabel();
			if (description != null) {
				event.getText().clear();
				event.getText().add(description);
			}
		}
		// Returns true whatever the superclass call returned.
		return true;
	}
	
}
