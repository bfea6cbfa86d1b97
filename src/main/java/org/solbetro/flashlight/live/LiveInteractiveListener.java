/*
 * Toggle listener that passes the interactive choice to LiveSettings. Its setter both saves the
 * choice and pushes it to the running wallpaper's settings instance.
 */
package org.solbetro.flashlight.live;

import android.widget.CompoundButton;

final class LiveInteractiveListener implements CompoundButton.OnCheckedChangeListener
{
  //  VARIABLES
  final LiveActivity activity;
  final LiveSettings settings;

  //  CONSTRUCTOR
  LiveInteractiveListener(final LiveActivity activity, final LiveSettings settings)
  {
    this.activity = activity;
    this.settings = settings;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton cb, final boolean checked)
  {
    settings.setInteractive(checked);
  }
}
