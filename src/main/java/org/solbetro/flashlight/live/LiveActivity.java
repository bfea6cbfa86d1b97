/*
 * Settings screen for the live wallpaper. It pairs a LiveSettings controller with a plain LiveView
 * and adds toggles for interactive touch and automatic color change. Unlike the daydream screen,
 * the view gets no interactive flag, because LiveSettings keeps that flag itself.
 */
package org.solbetro.flashlight.live;

import com.devuni.misc.settings.SettingsMenu;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.views.widgets.BaseLayout;
import org.solbetro.flashlight.views.widgets.ScreenController;
import org.solbetro.flashlight.views.widgets.SettingsBaseActivity;

public class LiveActivity extends SettingsBaseActivity
{
  @Override
  protected final ScreenController createController()
  {
    return new LiveSettings(this);
  }

  @Override
  protected final void attachSettings(final SettingsMenu settingsMenu)
  {
    settingsMenu.addHeader(getString(R.string.set_mi));

    final LiveSettings ls = (LiveSettings)getController();
    settingsMenu.addToggle(getString(R.string.cl_in), null, new LiveInteractiveListener(this, ls), true, ls.isInteractive());

    // Turning this toggle on can open color selection, through LiveColorsListener.
    settingsMenu.addToggle(getString(R.string.cl_lss), getString(R.string.cl_lsd), new LiveColorsListener(this, ls), true, ls.isChangeColors());
  }

  @Override
  protected final BaseLayout createContentView()
  {
    return new LiveView(this);
  }
}
