/*
 * Animator listener for CuttingEdge.fadeSlideVertical: a show sets the view VISIBLE as it starts;
 * at the end the end action runs first, then a hide sets the view GONE, freeing its layout space.
 * endAction must be non-null.
 */
package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class EndActionListener extends AnimatorListenerAdapter {

    final CuttingEdge edge;
    final boolean show;
    final View view;
    final Runnable endAction;

    EndActionListener(CuttingEdge edge, boolean show, View view, Runnable endAction) {
        this.edge = edge;
        this.show = show;
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        endAction.run();

        if (!show)
            view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (show)
            view.setVisibility(View.VISIBLE);
    }
}
