/*
 * Animator listener that makes its view visible as soon as the animation starts, so a view kept
 * hidden beforehand shows from the first frame.
 */
package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowOnStartListener extends AnimatorListenerAdapter
{
  //  VARIABLES
  final CuttingEdge edge;
  final View view;

  //  CONSTRUCTOR
  ShowOnStartListener(final CuttingEdge edge, final View view)
  {
    this.edge = edge;
    this.view = view;
  }

  @Override
  public final void onAnimationStart(final Animator animation)
  {
    view.setVisibility(View.VISIBLE);
  }
}
