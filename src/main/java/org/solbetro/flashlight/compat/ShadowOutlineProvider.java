/*
 * Gives a view a rectangular outline that matches its current size, which the platform uses from
 * API 21 to cast its elevation shadow.
 */
package org.solbetro.flashlight.compat;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outlines the whole view rectangle, so a view without its own background still casts a shadow
 * at its elevation.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class ShadowOutlineProvider extends ViewOutlineProvider {

    @Override
    public final void getOutline(View view, Outline outline) {
        // Width and height are read each time the outline is asked for, so the outline follows the
        // view's size after every layout.
        outline.setRect(0, 0, view.getWidth(), view.getHeight());
    }
}
