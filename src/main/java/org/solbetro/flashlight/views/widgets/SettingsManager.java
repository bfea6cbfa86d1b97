/*
 * Connects a settings menu to a ScreenController. setup adds a row whose click listener holds this
 * manager, the context and the controller, and showColorSelection opens a multi-choice dialog over
 * the fixed palette. The ticks start from the controller's live colour list and are handed to
 * ColorChoiceListener, which handles both the ticking and OK.
 */
package org.solbetro.flashlight.views.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.devuni.misc.settings.SettingsMenu;

import java.util.ArrayList;

import org.solbetro.flashlight.R;

/**
 * Adds the colour light's row (the colours to use) to a settings menu, and shows the colour
 * selection. The row acts on the controller it was set up with.
 */
public final class SettingsManager {
    /**
     * Names of ScreenController.COLORS, in the same order.
     */
    static final int[] COLOR_NAMES = new int[]{R.string.wc_cw, R.string.wc_cr, R.string.wc_cg, R.string.wc_cb,
            R.string.wc_cy, R.string.wc_co, R.string.wc_cp, R.string.wc_cpi};

    /**
     * The row has no icon, and clicks go to ColorsClickListener.
     */
    public final void setup(Context context, SettingsMenu menu, ScreenController controller) {
        menu.addItem(context.getString(R.string.cl_cg), context.getString(R.string.cl_cgd), null,
                new ColorsClickListener(this, context, controller));
    }

    /**
     * A list of the palette with the colours in use ticked. OK stores the ticked ones; with none
     * ticked the list stays as it was.
     */
    public final void showColorSelection(Context context, Activity activity, ScreenController controller) {
        int count = ScreenController.COLORS.length;
        String[] names = new String[count];
        boolean[] checked = new boolean[count];
        ArrayList current = controller.getColors();
        for (int i = 0; i < count; i++) {
            names[i] = context.getString(COLOR_NAMES[i]);
            // Each palette int is boxed for the lookup, so the match relies on Integer equality
            // with the stored values.
            checked[i] = current.contains(ScreenController.COLORS[i]);
        }
        // One listener instance and one checked array serve both the item ticks and the OK button.
        ColorChoiceListener listener = new ColorChoiceListener(controller, checked);
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.cl_cg))
                .setMultiChoiceItems(names, checked, listener)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
