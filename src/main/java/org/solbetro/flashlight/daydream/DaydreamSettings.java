/*
 * Screen controller for the daydream. It passes the name daydream_db and the daydream preference
 * file to the base controller, and exposes the three daydream options as preference-backed
 * booleans. Each setter writes one key and saves at once. Each getter reads the stored value on
 * every call, so readers see the last save.
 */
package org.solbetro.flashlight.daydream;

import android.content.Context;
import android.content.SharedPreferences;

import com.devuni.helper.PackageUtils;

import org.solbetro.flashlight.misc.DisplayHelperFactory;
import org.solbetro.flashlight.views.widgets.ScreenController;

public final class DaydreamSettings extends ScreenController
{
  //  CONSTRUCTOR
  public DaydreamSettings(final Context context)
  {
    super(context, DisplayHelperFactory.get(context), "daydream_db", PackageUtils.getPreferences(context, "daydream"));
  }

  //  OTHER METHODS
  @Override
  protected final boolean isDaydream()
  {
    return true;
  }

  public final void setFullscreen(final boolean fullscreen)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putBoolean("fullscreen", fullscreen);
    PackageUtils.save(editor);
  }

  public final void setHighBrightness(final boolean highBrightness)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putBoolean("highbrightness", highBrightness);
    PackageUtils.save(editor);
  }

  public final void setInteractive(final boolean interactive)
  {
    final SharedPreferences.Editor editor = getPreferences().edit();
    editor.putBoolean("interactive", interactive);
    PackageUtils.save(editor);
  }

  public final boolean isFullscreen()
  {
    // When nothing has been saved, fullscreen is off.
    return getPreferences().getBoolean("fullscreen", false);
  }

  public final boolean isHighBrightness()
  {
    // High brightness defaults to on when never saved, unlike the fullscreen and interactive
    // flags, which default to off.
    return getPreferences().getBoolean("highbrightness", true);
  }

  public final boolean isInteractive()
  {
    return getPreferences().getBoolean("interactive", false);
  }
}
