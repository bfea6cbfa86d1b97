package org.solbetro.flashlight.views.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.devuni.helper.ScreenHelper;
import com.devuni.misc.settings.SettingsMenu;

import java.util.ArrayList;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.OrientationOption;

/**
 * Adds the colour light rows (colours, mode and options) to a settings menu, and shows the colour
 * selection. Every row acts on the controller it was set up with.
 */
public final class SettingsManager {
    /**
     * Names of ScreenController.COLORS, in the same order.
     */
    static final int[] COLOR_NAMES = new int[]{R.string.wc_cw, R.string.wc_cr, R.string.wc_cg, R.string.wc_cb,
            R.string.wc_cy, R.string.wc_co, R.string.wc_cp, R.string.wc_cpi};

    public final void setup(Context context, SettingsMenu menu, ScreenController controller) {
        // cl_cog: "Colours"; cl_cgd: "Choose the colours to show".
        menu.addItem(context.getString(R.string.cl_cog), context.getString(R.string.cl_cgd), null,
                new ColorsClickListener(this, context, controller));

        ArrayAdapter<OrientationOption> modes = new ArrayAdapter<OrientationOption>(context, android.R.layout.simple_spinner_item);
        modes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // cl_cn: "Swipe to change"; cl_cy: "Cycle the colours".
        modes.add(new OrientationOption(ScreenController.MODE_SWIPE, context.getString(R.string.cl_cn)));
        modes.add(new OrientationOption(ScreenController.MODE_CYCLE, context.getString(R.string.cl_cy)));
        int index = 0;
        for (int i = 0; i < modes.getCount(); i++) {
            if (modes.getItem(i).value == controller.getMode()) {
                index = i;
                break;
            }
        }
        // cl_mo: "Mode"; cl_md: "How the colour changes".
        menu.addSpinner(context.getString(R.string.cl_mo), context.getString(R.string.cl_md), modes,
                new ModeSelectionListener(controller), index, ScreenHelper.dp(150));

        // cl_o: "Options"; cl_s: "Sparks"; cl_de: "Strobe"; cl_cg: "Light effect" (shaded colour).
        menu.addHeader(context.getString(R.string.cl_o));
        menu.addToggle(context.getString(R.string.cl_s), null,
                new OptionCheckListener(controller, OptionCheckListener.SPARKS), true, controller.isSparks());
        menu.addToggle(context.getString(R.string.cl_de), null,
                new OptionCheckListener(controller, OptionCheckListener.STROBE), true, controller.isStrobe());
        menu.addToggle(context.getString(R.string.cl_cg), null,
                new OptionCheckListener(controller, OptionCheckListener.LIGHT), true, controller.isLight());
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
            checked[i] = current.contains(ScreenController.COLORS[i]);
        }
        ColorChoiceListener listener = new ColorChoiceListener(controller, checked);
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.cl_cog))
                .setMultiChoiceItems(names, checked, listener)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
