/*
 * Light-source button for the event-based accessibility path: on focus, when isUnavailable reports
 * true, the ls_u string is appended after the text the superclass put in the event, so it is
 * spoken last.
 */
package org.solbetro.flashlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityEvent;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.ui.buttons.LightSourceButton;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.views.LightSources;

public class LightSourceButtonAccessibility extends LightSourceButton {
	
	public LightSourceButtonAccessibility(LightSources ls, DataEntry dataEntry) {
		super(ls, dataEntry);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			if (isUnavailable()) {
				event.getText().add(getContext().getString(R.string.ls_u));
			}
		}
		// Returns true whatever the superclass call returned.
		return true;
	}
	
}
