package org.solbetro.flashlight.views.widgets;

import android.widget.CompoundButton;

/**
 * Passes one option toggle of the colour light on to its controller.
 */
final class OptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    static final int SPARKS = 1;
    static final int STROBE = 2;
    static final int LIGHT = 3;

    final ScreenController controller;
    final int option;

    OptionCheckListener(ScreenController controller, int option) {
        this.controller = controller;
        this.option = option;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (option) {
            case SPARKS:
                controller.setSparks(checked);
                break;
            case STROBE:
                controller.setStrobe(checked);
                break;
            case LIGHT:
                controller.setLight(checked);
                break;
        }
    }
}
