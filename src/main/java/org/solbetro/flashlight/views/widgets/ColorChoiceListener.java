/*
 * Serves as both the multi-choice listener and the OK listener of the colour dialog, and both
 * share one boolean array: each tick updates it in place, and OK reads it. checked must match
 * ScreenController.COLORS index for index.
 */
package org.solbetro.flashlight.views.widgets;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Follows the ticks of the colour selection and hands the ticked colours, in palette order, to the
 * controller on OK.
 */
final class ColorChoiceListener implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {
    final ScreenController controller;
    final boolean[] checked;

    ColorChoiceListener(ScreenController controller, boolean[] checked) {
        this.controller = controller;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                list.add(ScreenController.COLORS[i]);
            }
        }
        // If nothing is ticked, the call is skipped, so setColors is never given an empty list.
        if (!list.isEmpty()) {
            controller.setColors(list);
        }
    }
}
