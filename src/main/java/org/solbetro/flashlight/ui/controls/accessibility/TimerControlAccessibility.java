/*
 * Subclasses TimerControl so that, when the control gains accessibility focus, the event's spoken
 * text is only the control's label instead of what the superclass put there.
 */
package org.solbetro.flashlight.ui.controls.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.devuni.helper.DisplayHelper;

import java.util.List;

import org.solbetro.flashlight.ui.controls.TimerControl;

public class TimerControlAccessibility extends TimerControl{

	public TimerControlAccessibility(Context context,
			DisplayHelper displayHelper, String text, int flags,
			boolean opaque) {
		super(context, displayHelper, text, flags, opaque);
	}

	@SuppressLint("NewApi")
    @Override
	public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
        // Only focus events are rewritten; other event types keep whatever text the superclass
        // added.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
        	List<CharSequence> text = event.getText();
        	// Clearing first drops the superclass text, so the label is the single entry.
        	text.clear();
        	text.add(getLabel());
        }
        // Reports population as complete whatever the superclass call returned.
        return true;
	}
}
