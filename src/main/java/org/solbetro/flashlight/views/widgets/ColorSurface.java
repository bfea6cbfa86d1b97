/*
 * Passes every draw to its ScreenController and calls invalidate again whenever draw returns true,
 * which schedules the next frame; once draw returns false, redrawing stops until something else
 * invalidates the view.
 */
package org.solbetro.flashlight.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Full-size view that lets its ScreenController paint the colour. It keeps redrawing while the
 * controller asks for another frame (a fade, a strobe or a render still running).
 */
final class ColorSurface extends View {
    private final ScreenController owner;

    ColorSurface(Context context, ScreenController owner) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (owner.draw(canvas)) {
            invalidate();
        }
    }
}
