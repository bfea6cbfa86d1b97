/*
 * Sets the button's accessibility content description to its own text followed by one of two
 * string resources. The resource is chosen by whether the drawable given at construction is the
 * instance currently in slot 2 of the button's side drawables, and the description is recomputed
 * each time node info is initialized.
 */
package org.solbetro.flashlight.misc.accessibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.devuni.helper.LayoutHelper;

import org.solbetro.flashlight.R;

public class MoreAppsLayoutAccessibilityNew extends Button {

    private final ShapeDrawable drawable;
    private String inLabel;
    private String notInLabel;

    public MoreAppsLayoutAccessibilityNew(Context context, ShapeDrawable drawable) {
        super(context);
        this.drawable = drawable;
    }

    @Override
    @SuppressLint("NewApi")
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        String description;
        // Reference identity decides: a different or null slot-2 drawable takes the al_nin branch.
        if (drawable == LayoutHelper.getSideDrawables(this)[2]) {
            // Each label is loaded once, on first need, and reused afterwards.
            if(inLabel == null) {
                inLabel = getContext().getString(R.string.al_in);
            }
            description = getText()+" "+inLabel;
        }
        else {
            if(notInLabel == null) {
                notInLabel = getContext().getString(R.string.al_nin);
            }
            description = getText()+" "+notInLabel;
        }
        info.setContentDescription(description);
    }
}
