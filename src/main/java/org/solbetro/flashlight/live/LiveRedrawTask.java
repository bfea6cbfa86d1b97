/*
 * Runnable posted to the engine's handler that renders one frame by calling the engine's draw
 * method.
 */
package org.solbetro.flashlight.live;

final class LiveRedrawTask implements Runnable
{
  //  VARIABLES
  final LiveWallpaperEngine engine;

  //  CONSTRUCTOR
  LiveRedrawTask(final LiveWallpaperEngine engine)
  {
    this.engine = engine;
  }

  @Override
  public final void run()
  {
    engine.draw();
  }
}
