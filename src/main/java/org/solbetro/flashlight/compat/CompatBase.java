/*
 * Fallback UI compatibility hooks that CuttingEdge overrides: elevation and action bar height are
 * 0, the ripple wrappers return the drawable unchanged, and the outline and animation hooks do
 * nothing, so views keep their current visibility. fadeWithCallback alone does work, running a
 * classic alpha animation through FadeRunnable.
 */
package org.solbetro.flashlight.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.devuni.helper.DisplayHelper;

public class CompatBase {

    public float getElevation() {
        return 0;
    }

    public int getActionBarHeight(Context context) {
        return 0;
    }

    public Drawable wrapRipple(Drawable layer, int vPadding, int radius) {
        return layer;
    }

    public Drawable wrapRippleInset(Drawable layer, int hPadding, int vPadding, int w, int h) {
        return layer;
    }

    public void removeOutline(View view) {
    }

    public void fadeSlideVertical(boolean show, View view, Runnable r, DisplayHelper metrics) {
    }

    public void animateElevation(boolean show, View container, View background, float elevation, boolean animate) {
    }

    public void fadeOut(DisplayHelper metrics, View view) {
    }

    public void fadeInThen(DisplayHelper metrics, View view, Runnable r) {
    }

    public void slideHorizontal(DisplayHelper metrics, View view, boolean show) {
    }

    public void fadeWithCallback(DisplayHelper metrics, final View view, boolean show, Runnable r) {
        // Posted so the fade starts from the view's queue after the caller returns.
        view.post(new FadeRunnable(this, view, show, r));
    }

    public void setOutline(View view) {
    }

    public void slideVertical(DisplayHelper metrics, View view, boolean show) {
    }
}
