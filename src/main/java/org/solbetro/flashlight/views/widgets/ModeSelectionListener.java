package org.solbetro.flashlight.views.widgets;

import android.view.View;
import android.widget.AdapterView;

import org.solbetro.flashlight.misc.OrientationOption;

/**
 * Applies the chosen colour mode. The spinner's first report of its initial selection sets the
 * mode it already has, which changes nothing.
 */
final class ModeSelectionListener implements AdapterView.OnItemSelectedListener {
    final ScreenController controller;

    ModeSelectionListener(ScreenController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        OrientationOption item = (OrientationOption) parent.getItemAtPosition(position);
        controller.setMode(item.value);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
