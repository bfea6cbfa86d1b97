/*
 * Toggle listener that saves the daydream fullscreen choice through DaydreamSettings.
 * DaydreamService reads it only when attached to its window, so a daydream already running keeps
 * its mode.
 */
package org.solbetro.flashlight.daydream;

import android.widget.CompoundButton;

final class DaydreamFullscreenListener implements CompoundButton.OnCheckedChangeListener
{
  //  VARIABLES
  final DaydreamActivity activity;
  final DaydreamSettings settings;

  //  CONSTRUCTOR
  DaydreamFullscreenListener(final DaydreamActivity activity, final DaydreamSettings settings)
  {
    this.activity = activity;
    this.settings = settings;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton cb, final boolean checked)
  {
    settings.setFullscreen(checked);
  }
}
