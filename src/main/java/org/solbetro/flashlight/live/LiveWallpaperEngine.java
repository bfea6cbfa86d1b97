/*
 * Wallpaper engine that draws the shared LiveSettings onto its surface and keeps redrawing while
 * it is visible and the last draw asked for more. Frames run on a handler through LiveRedrawTask.
 * scheduleDraw merges outside requests, and draw schedules the next frame itself. The engine
 * registers with the settings on create, unregisters on destroy, and starts or stops them with
 * visibility.
 */
package org.solbetro.flashlight.live;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class LiveWallpaperEngine extends WallpaperService.Engine
{
  //  VARIABLES
  final LiveService service;
  private final Handler handler;
  private final Runnable drawTask;
  private LiveSettings settings;
  private boolean visible, redrawScheduled;

  //  CONSTRUCTOR
  public LiveWallpaperEngine(final LiveService service, final LiveSettings settings)
  {
    service.super();
    handler = new Handler();
    this.service = service;
    drawTask = new LiveRedrawTask(this);
    this.settings = settings;
  }

  //  METHODS
  final void draw()
  {
    boolean drawn = false;
    final SurfaceHolder sh = getSurfaceHolder();
    Canvas canvas = null;
    try
    {
      canvas = sh.lockCanvas();
      // A null canvas, which means the surface is not ready, counts as not drawn and stops the
      // loop.
      if (canvas != null) drawn = settings.draw(canvas);
    }
    finally
    {
      if (canvas != null) try
      {
        // Errors when posting are swallowed so the scheduling below still runs.
        sh.unlockCanvasAndPost(canvas);
      }
      catch (Exception e)
      {
        //  do nothing
      }
    }
    redrawScheduled = false;
    // Removing any pending task first keeps at most one frame queued.
    handler.removeCallbacks(drawTask);
    if (visible && drawn)
    {
      // A value of 50 gives 1000 / 50 = 20 ms between frames. A value of 25 gives 40 ms.
      final int parts = settings.isHighFrameRate() ? 50 : 25;
      handler.postDelayed(drawTask, 1000 / parts);
    }
  }

  public final void scheduleDraw()
  {
    if (!redrawScheduled)
    {
      redrawScheduled = true;
      handler.removeCallbacks(drawTask);
      // The flag stays set until draw runs, so further calls before then post nothing.
      handler.postDelayed(drawTask, 1L);
    }
  }

  //  EVENTS
  @Override
  public final void onCreate(final SurfaceHolder holder)
  {
    super.onCreate(holder);

    holder.setFormat(PixelFormat.RGBA_8888);
    settings.addEngine(this);
    setTouchEventsEnabled(true);
  }

  @Override
  public final void onDestroy()
  {
    handler.removeCallbacks(drawTask);
    settings.removeEngine(this);
    settings = null;
    super.onDestroy();
  }

  @Override
  public final void onOffsetsChanged(final float i1, final float i2, final float i3, final float i4, final int i5, final int i6)
  {
    draw();
  }

  @Override
  public final void onSurfaceChanged(final SurfaceHolder holder, final int i1, final int i2, final int i3)
  {
    super.onSurfaceChanged(holder, i1, i2, i3);
    draw();
  }

  @Override
  public final void onSurfaceDestroyed(final SurfaceHolder holder)
  {
    super.onSurfaceDestroyed(holder);
    visible = false;
    handler.removeCallbacks(drawTask);
  }

  @Override
  public final void onTouchEvent(final MotionEvent motionEvent)
  {
    super.onTouchEvent(motionEvent);
    if (settings != null)
      settings.dispatchTouch(motionEvent);
  }

  @Override
  public final void onVisibilityChanged(final boolean v)
  {
    visible = v;
    if (v)
    {
      settings.start();
      draw();
    }
    else
    {
      // With color change on and more than one color set, changeColor runs and one frame is drawn
      // before the loop stops.
      if (settings.isChangeColors() && settings.getColorCount() > 1)
      {
        settings.changeColor(true, false);
        draw();
      }

      handler.removeCallbacks(drawTask);

      settings.stop();
    }
  }
}
