/*
 * Content view for the daydream. While interactive, it hands every touch to its settings
 * controller and consumes it; otherwise touches take the normal view path.
 */
package org.solbetro.flashlight.daydream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import org.solbetro.flashlight.views.widgets.BaseLayout;

public final class DaydreamView extends BaseLayout
{
  //  VARIABLES
  private boolean interactive;
  private DaydreamSettings settings;

  //  CONSTRUCTOR
  public DaydreamView(final Context context, final DaydreamSettings settings)
  {
    super(context);
    this.settings = settings;
  }

  //  OTHER METHODS
  @Override
  public final void release()
  {
    // With settings null after release, onTouchEvent falls back to default handling instead of
    // calling into a released controller.
    settings = null;
    super.release();
  }

  public final void setInteractive(final boolean interactive)
  {
    this.interactive = interactive;
  }

  //  EVENTS
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public final boolean onTouchEvent(final MotionEvent event)
  {
    boolean result;
    if (interactive && settings != null)
    {
      settings.handleTouch(event, null);
      // Returning true claims the whole gesture, so later events of the same touch also arrive
      // here.
      result = true;
    }
    else result = super.onTouchEvent(event);
    return result;
  }
}
