/*
 * Screen controller for the live wallpaper that serves in two roles. The instance attached without
 * a layout belongs to the wallpaper service and tracks the engines that draw it. An instance
 * attached with a layout forwards each mode, color, light, strobe, sparks, sound and interactive
 * change to the service instance through LiveService.settings. Touches reach handleTouch only
 * while the cached interactive flag is on. The interactive and change-colors flags are stored in
 * the live preference file.
 */
package org.solbetro.flashlight.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.PackageUtils;

import java.util.ArrayList;

import org.solbetro.flashlight.misc.DisplayHelperFactory;
import org.solbetro.flashlight.views.widgets.ScreenController;
import org.solbetro.flashlight.views.widgets.SparkView;

public final class LiveSettings extends ScreenController
{
  //  VARIABLES
  private boolean interactive, serviceInstance;
  private ArrayList engines;

  //  CONSTRUCTOR
  public LiveSettings(final Context context)
  {
    super(context, DisplayHelperFactory.get(context), "live_db", PackageUtils.getPreferences(context, "live"));
  }

  //  METHODS
  @Override
  protected final SparkView createSparkView(final Context context, final DisplayHelper dh, final boolean perf, final boolean isLowMemory)
  {
    // Sparks are simplified only when perf and low memory both hold. serviceInstance becomes the
    // view's liveMode, which is true when attached without a layout.
    return new LiveWallpaperView(context, dh, perf && isLowMemory, serviceInstance, this);
  }

  @Override
  protected final void onModeChanged(final int i)
  {
    // Only a layout-attached instance forwards, so the service instance never calls itself. A null
    // static means the service is not created, and the change is then kept locally only.
    if (!serviceInstance && LiveService.settings != null)
      LiveService.settings.setMode(i);
  }

  @Override
  public final void attach(final Context context, final RelativeLayout rl)
  {
    // without a layout this instance belongs to the wallpaper service
    if (rl == null)
    {
      serviceInstance = true;
      // engines exists only on this instance, so addEngine, removeEngine and redrawAll need the
      // one attached without a layout.
      engines = new ArrayList();
    }

    // The flag is cached once here, so later changes must go through setInteractive to keep it in
    // step.
    interactive = isInteractive();

    initialize();

    super.attach(context, rl);
  }

  public final void dispatchTouch(final MotionEvent motionEvent)
  {
    if (interactive) handleTouch(motionEvent, null);
  }

  @Override
  protected final void onColorChanged(final Integer i)
  {
    if (!serviceInstance && LiveService.settings != null)
      LiveService.settings.setColor(i);
  }

  public final void addEngine(final LiveWallpaperEngine lwe)
  {
    // The contains check keeps an engine from being listed twice, so redrawAll schedules it only
    // once.
    if (!engines.contains(lwe))
      engines.add(lwe);
  }

  @Override
  protected final void onLightChanged(final boolean b)
  {
    if (!serviceInstance && LiveService.settings != null)
      LiveService.settings.setLight(b);
  }

  public final void redrawAll()
  {
    // Each engine merges repeated requests, so several calls before a frame runs still post one
    // draw per engine.
    for (final LiveWallpaperEngine lwe : (ArrayList<LiveWallpaperEngine>)engines)
      lwe.scheduleDraw();
  }

  public final void removeEngine(final LiveWallpaperEngine lwe)
  {
    engines.remove(lwe);
  }

  @Override
  protected final void onStrobeChanged(final boolean b)
  {
    if (!serviceInstance && LiveService.settings != null)
      LiveService.settings.setStrobe(b);
  }

  @Override
  protected final void onSparksChanged(final boolean b)
  {
    if (!serviceInstance && LiveService.settings != null)
      LiveService.settings.setSparks(b);
  }

  @Override
  protected final void onSoundChanged(final boolean b)
  {
    if (!serviceInstance && LiveService.settings != null)
      LiveService.settings.setSound(b);
  }

  public final boolean isChangeColors()
  {
    return getPreferences().getBoolean("changeColors", false);
  }

  public final boolean isInteractive()
  {
    return getPreferences().getBoolean("interactive", false);
  }

  public final void setChangeColors(final boolean b)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putBoolean("changeColors", b);
    PackageUtils.save(editor);
  }

  public final void setInteractive(final boolean b)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putBoolean("interactive", b);
    PackageUtils.save(editor);

    interactive = b;
    // The service instance's field is written directly because that instance cached the flag at
    // attach and does not read the preferences again.
    if (!serviceInstance && LiveService.settings != null)
      LiveService.settings.interactive = b;
  }
}
