/*
 * Daydream service that builds a settings controller and a full-size view when attached to its
 * window, then applies the stored fullscreen, brightness and interactive choices. It starts the
 * controller when dreaming starts and stops it when dreaming stops. The settings object is created
 * before the view because the view holds it for touch handling.
 */
package org.solbetro.flashlight.daydream;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.dreams.DreamService;
import android.widget.RelativeLayout;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DaydreamService extends DreamService
{
  //  VARIABLES
  private DaydreamSettings settings;
  private DaydreamView view;

  //  METHODS
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    settings = new DaydreamSettings(this);
    view = new DaydreamView(this, settings);
    view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    setContentView(view);

    settings.attach(this, view);

    setFullscreen(settings.isFullscreen());
    setScreenBright(settings.isHighBrightness());
    final boolean interactive = settings.isInteractive();
    setInteractive(interactive);
    // Both the service and the view get the flag. The service flag decides whether a touch ends
    // the dream, and the view flag decides whether touches go to the settings.
    view.setInteractive(interactive);
  }

  @Override
  public void onDetachedFromWindow()
  {
    // DreamService stops dreaming before detaching, so stop() has already run on a live settings
    // object before this clears it.
    settings = null;
    view.release();
    super.onDetachedFromWindow();
  }

  @Override
  public void onDreamingStarted()
  {
    super.onDreamingStarted();
    settings.start();
  }

  @Override
  public void onDreamingStopped()
  {
    settings.stop();
    super.onDreamingStopped();
  }
}
