package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the view visible when the animation starts and runs the action when it ends.
 */
final class CallbackListener extends AnimatorListenerAdapter {

    final CuttingEdge edge;
    final View view;
    final Runnable startAction;

    CallbackListener(CuttingEdge edge, View view, Runnable startAction) {
        this.edge = edge;
        this.view = view;
        this.startAction = startAction;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // The action is optional; null is skipped.
        if (startAction != null)
            startAction.run();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
