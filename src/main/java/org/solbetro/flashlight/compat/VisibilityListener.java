/*
 * Sets the view VISIBLE when a show animation starts and INVISIBLE when a hide animation ends, so
 * the view keeps its layout space while hidden; slideHorizontal and slideVertical attach it.
 */
package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class VisibilityListener extends AnimatorListenerAdapter {

    final CuttingEdge edge;
    final boolean show;
    final View view;

    VisibilityListener(CuttingEdge edge, boolean show, View view) {
        this.edge = edge;
        this.show = show;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!show)
            view.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (show)
            view.setVisibility(View.VISIBLE);
    }
}
