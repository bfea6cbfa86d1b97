/*
 * Toggle listener for the daydream interactive option that saves the choice and updates the
 * preview view at once. Touch handling on the settings screen then follows the switch without a
 * reload.
 */
package org.solbetro.flashlight.daydream;

import android.widget.CompoundButton;

final class DaydreamInteractiveListener implements CompoundButton.OnCheckedChangeListener
{
  //  VARIABLES
  final DaydreamActivity activity;
  final DaydreamSettings settings;
  final DaydreamView view;

  //  CONSTRUCTOR
  DaydreamInteractiveListener(final DaydreamActivity activity, final DaydreamSettings settings, final DaydreamView view)
  {
    this.activity = activity;
    this.settings = settings;
    this.view = view;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton cb, final boolean checked)
  {
    settings.setInteractive(checked);
    view.setInteractive(checked);
  }
}
