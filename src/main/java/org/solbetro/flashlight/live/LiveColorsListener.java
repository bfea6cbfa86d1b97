/*
 * Toggle listener that saves the change-colors choice. If the option is switched on while fewer
 * than two colors are set, it opens color selection. This matches the engine, which only changes
 * color when more than one is set.
 */
package org.solbetro.flashlight.live;

import android.widget.CompoundButton;

final class LiveColorsListener implements CompoundButton.OnCheckedChangeListener
{
  //  VARIABLES
  final LiveActivity activity;
  final LiveSettings settings;

  //  CONSTRUCTOR
  LiveColorsListener(final LiveActivity activity, final LiveSettings settings)
  {
    this.activity = activity;
    this.settings = settings;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton cb, final boolean checked)
  {
    settings.setChangeColors(checked);
    if (checked && settings.getColorCount() < 2)
      activity.getSettingsManager().showColorSelection(activity, activity, settings);
  }
}
