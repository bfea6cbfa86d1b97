/*
 * Bound to a SettingsManager, a context and a ScreenController; each click passes the same context
 * twice to showColorSelection, once as a Context and once cast to Activity.
 */
package org.solbetro.flashlight.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Opens the colour selection from the colours row. Settings menus live in activities, so the
 * context is one.
 */
final class ColorsClickListener implements View.OnClickListener {
    final SettingsManager manager;
    final Context context;
    final ScreenController controller;

    ColorsClickListener(SettingsManager manager, Context context, ScreenController controller) {
        this.manager = manager;
        this.context = context;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // The cast throws ClassCastException if the context is not an Activity.
        manager.showColorSelection(context, (Activity) context, controller);
    }
}
