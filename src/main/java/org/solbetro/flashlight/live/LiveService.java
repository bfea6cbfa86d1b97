/*
 * Wallpaper service that owns one LiveSettings for its lifetime and gives it to every engine it
 * creates. The settings are published through a static field so another LiveSettings instance can
 * forward changes to them.
 */
package org.solbetro.flashlight.live;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.wallpaper.WallpaperService;

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class LiveService extends WallpaperService
{
  //  VARIABLES
  public static LiveSettings settings;

  //  METHODS
  @Override
  public void onCreate()
  {
    super.onCreate();
    settings = new LiveSettings(this);
    // Attaching with a null layout marks this instance as the service's own and creates its engine
    // list.
    settings.attach(this, null);
  }

  @Override
  public Engine onCreateEngine()
  {
    return new LiveWallpaperEngine(this, settings);
  }

  @Override
  public void onDestroy()
  {
    settings = null;
    super.onDestroy();
  }
}
