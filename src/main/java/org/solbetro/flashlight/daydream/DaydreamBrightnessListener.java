/*
 * Toggle listener that saves the daydream high-brightness choice through DaydreamSettings each
 * time the switch flips. DaydreamService reads the value when it attaches to its window.
 */
package org.solbetro.flashlight.daydream;

import android.widget.CompoundButton;

final class DaydreamBrightnessListener implements CompoundButton.OnCheckedChangeListener
{
  //  VARIABLES
  final DaydreamActivity activity;
  final DaydreamSettings settings;

  //  CONSTRUCTOR
  DaydreamBrightnessListener(final DaydreamActivity activity, final DaydreamSettings settings)
  {
    this.activity = activity;
    this.settings = settings;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton cb, final boolean checked)
  {
    settings.setHighBrightness(checked);
  }
}
