package org.solbetro.flashlight.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the view as the animation starts when visible is set, or hides it once the animation ends,
 * so the whole animation stays on screen.
 */
final class ToggleVisibilityListener extends AnimatorListenerAdapter
{
  //  VARIABLES
  final CuttingEdge edge;
  final boolean visible;
  final View view;

  //  CONSTRUCTOR
  ToggleVisibilityListener(final CuttingEdge edge, final boolean visible, final View view)
  {
    this.edge = edge;
    this.visible = visible;
    this.view = view;
  }

  @Override
  public final void onAnimationEnd(final Animator animation)
  {
    if (!visible) view.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void onAnimationStart(final Animator animation)
  {
    if (visible) view.setVisibility(View.VISIBLE);
  }
}
