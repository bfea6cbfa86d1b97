/*
 * Animator listener for CuttingEdge.fadeInThen: sets the view VISIBLE as the animation starts, so
 * the fade-in from alpha 0 is drawn, and runs the end action at the end when one was given.
 */
package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class CallbackListener extends AnimatorListenerAdapter {

    final CuttingEdge edge;
    final View view;
    final Runnable endAction;

    CallbackListener(CuttingEdge edge, View view, Runnable endAction) {
        this.edge = edge;
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (endAction != null)
            endAction.run();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
