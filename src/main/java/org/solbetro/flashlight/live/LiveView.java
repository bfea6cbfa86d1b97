/*
 * Plain layout used as the live wallpaper settings screen's content, with nothing added to
 * BaseLayout.
 */
package org.solbetro.flashlight.live;

import android.content.Context;

import org.solbetro.flashlight.views.widgets.BaseLayout;

public final class LiveView extends BaseLayout
{
  //  CONSTRUCTOR
  public LiveView(final Context context)
  {
    super(context);
  }
}
