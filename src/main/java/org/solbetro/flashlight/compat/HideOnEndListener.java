/*
 * Sets its view INVISIBLE when the animation ends; CuttingEdge attaches it to fadeOut and to the
 * animated hide in animateElevation.
 */
package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideOnEndListener extends AnimatorListenerAdapter {

    final CuttingEdge edge;
    final View view;

    HideOnEndListener(CuttingEdge edge, View view) {
        this.edge = edge;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
    }
}
