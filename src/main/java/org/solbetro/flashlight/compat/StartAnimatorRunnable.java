/*
 * Runnable that starts a prepared AnimatorSet when run, so the start can be posted and run later
 * instead of being called directly.
 */
package org.solbetro.flashlight.compat;

import android.animation.AnimatorSet;

final class StartAnimatorRunnable implements Runnable
{
  //  VARIABLES
  final CuttingEdge edge;
  final AnimatorSet animatorSet;

  //  CONSTRUCTOR
  StartAnimatorRunnable(final CuttingEdge edge, final AnimatorSet animatorSet)
  {
    this.edge = edge;
    this.animatorSet = animatorSet;
  }

  @Override
  public final void run()
  {
    animatorSet.start();
  }
}
