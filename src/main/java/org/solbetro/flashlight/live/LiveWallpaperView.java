/*
 * Spark view that behaves like the base SparkView except in live mode, used by the wallpaper
 * service's settings. In live mode, fades switch the shown state and visibility at once, and
 * invalidate asks the owning settings to redraw every engine.
 */
package org.solbetro.flashlight.live;

import android.content.Context;
import android.view.View;

import com.devuni.helper.DisplayHelper;

import java.lang.ref.WeakReference;

import org.solbetro.flashlight.views.widgets.SparkView;

public final class LiveWallpaperView extends SparkView
{
  //  VARIABLES
  private final boolean liveMode;
  /**
   * The owner is held weakly so the view does not keep its settings alive. It is null outside live
   * mode, and invalidate then falls back to the view path.
   */
  private final WeakReference owner;

  //  CONSTRUCTOR
  public LiveWallpaperView(final Context context, final DisplayHelper dh, final boolean simplify, final boolean liveMode, final LiveSettings owner)
  {
    super(context, dh, simplify);

    this.liveMode = liveMode;
    if (liveMode)
      this.owner = new WeakReference<>(owner);
    else this.owner = null;
  }

  @Override
  public final void fadeIn()
  {
    if (liveMode)
    {
      if (!isFadedIn())
      {
        setShown(true);
        onFadeStateChanged(true);
        setVisibility(View.VISIBLE);
      }
    }
    else super.fadeIn();
  }

  @Override
  public final void fadeOut()
  {
    if (liveMode)
    {
      if (isFadedIn())
      {
        setShown(false);
        setVisibility(View.INVISIBLE);
        onFadeStateChanged(false);
      }
    }
    else super.fadeOut();
  }

  @Override
  protected final boolean drawsItself()
  {
    return !liveMode;
  }

  @Override
  public final void invalidate()
  {
    // in the wallpaper the engines draw the view
    if (owner != null)
    {
      LiveSettings ls = (LiveSettings)owner.get();
      if (ls != null)
        ls.redrawAll();
    }
    else super.invalidate();
  }
}
