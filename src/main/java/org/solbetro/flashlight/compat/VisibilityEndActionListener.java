/*
 * Animator listener that shows its view when the animation starts, but only if it was built with
 * visible true. It runs an optional end action once the animation ends.
 */
package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class VisibilityEndActionListener extends AnimatorListenerAdapter
{
  //  VARIABLES
  final CuttingEdge edge;
  final boolean visible;
  final View view;
  final Runnable endAction;

  //  CONSTRUCTOR
  VisibilityEndActionListener(final CuttingEdge edge, final boolean visible, final View view, final Runnable endAction)
  {
    this.edge = edge;
    this.visible = visible;
    this.view = view;
    this.endAction = endAction;
  }

  @Override
  public final void onAnimationEnd(final Animator animation)
  {
    // A null end action is allowed, and the end callback then does nothing.
    if (endAction != null) endAction.run();
  }

  @Override
  public final void onAnimationStart(final Animator animation)
  {
    // When visible is false, the view's visibility is left unchanged at start.
    if (visible) view.setVisibility(View.VISIBLE);
  }
}
