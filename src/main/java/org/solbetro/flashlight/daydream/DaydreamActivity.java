/*
 * Settings screen for the daydream. It pairs a DaydreamSettings controller with a DaydreamView as
 * content, then adds a header and three toggles whose listeners write the choices back to the
 * controller. attachSettings casts getController and getContentView to the types the two create
 * methods return, so those casts hold only while the methods stay matched.
 */
package org.solbetro.flashlight.daydream;

import com.devuni.misc.settings.SettingsMenu;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.views.widgets.BaseLayout;
import org.solbetro.flashlight.views.widgets.ScreenController;
import org.solbetro.flashlight.views.widgets.SettingsBaseActivity;

public class DaydreamActivity extends SettingsBaseActivity
{
  @Override
  protected final ScreenController createController()
  {
    return new DaydreamSettings(this);
  }

  @Override
  protected final void attachSettings(final SettingsMenu settingsMenu)
  {
    settingsMenu.addHeader(getString(R.string.set_mi));

    final DaydreamSettings ds = (DaydreamSettings)getController();
    final DaydreamView dv = (DaydreamView)getContentView();

    final boolean interactive = ds.isInteractive();
    // The preview view gets the stored interactive flag before the toggle is added, so its touch
    // handling matches what the toggle shows.
    dv.setInteractive(interactive);
    settingsMenu.addToggle(getString(R.string.cl_in), null, new DaydreamInteractiveListener(this, ds, dv), true, interactive);

    settingsMenu.addToggle(getString(R.string.cl_sf), null, new DaydreamFullscreenListener(this, ds), true, ds.isFullscreen());

    settingsMenu.addToggle(getString(R.string.brc_h), null, new DaydreamBrightnessListener(this, ds), true, ds.isHighBrightness());
  }
  
  @Override
  protected final BaseLayout createContentView()
  {
    return new DaydreamView(this, (DaydreamSettings)getController());
  }
}
