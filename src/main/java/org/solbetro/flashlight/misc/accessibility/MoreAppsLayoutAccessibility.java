/*
 * Adds one of two string resources to the spoken text when this button gains accessibility focus.
 * It picks the resource by whether the drawable passed at construction is the one currently held
 * in slot 2 of the button's side drawables.
 */
package org.solbetro.flashlight.misc.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import com.devuni.helper.LayoutHelper;

import org.solbetro.flashlight.R;

public class MoreAppsLayoutAccessibility extends Button {

    private final ShapeDrawable drawable;

    public MoreAppsLayoutAccessibility(Context context, ShapeDrawable drawable) {
        super(context);
        this.drawable = drawable;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.dispatchPopulateAccessibilityEvent(event);
        int et = event.getEventType();
        if (et == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            int resId = (drawable == LayoutHelper.getSideDrawables(this)[2] ? R.string.al_in : R.string.al_nin);
            event.getText().add(getContext().getString(resId));
        }
        // Returns true for every event type, after the superclass has populated the event.
        return true;
    }
}
