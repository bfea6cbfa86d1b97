package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the view only after the animation ends. INVISIBLE keeps the view's layout space.
 */
final class HideOnEndListener2 extends AnimatorListenerAdapter
{
  //  VARIABLES
  final CuttingEdge edge;
  final View view;

  //  CONSTRUCTOR
  HideOnEndListener2(final CuttingEdge edge, final View view)
  {
    this.edge = edge;
    this.view = view;
  }

  @Override
  public final void onAnimationEnd(final Animator animation)
  {
    view.setVisibility(View.INVISIBLE);
  }
}
