/*
 * Runnable that FlashMode starts on a new thread to pass the flashlight's on/off status and level
 * to WidgetProvider.updateWidgets for the flashlight mode.
 */
package org.solbetro.flashlight.brightness;

import android.content.Context;

import org.solbetro.flashlight.receivers.WidgetProvider;

final class WidgetUpdateTask implements Runnable {

	final FlashMode owner;
	final Context context;
	final boolean keepOn;
	final int level;
	
	WidgetUpdateTask (FlashMode parent, Context context, boolean keepOn, int level) {
		super();
		owner = parent;
		this.context = context;
		this.keepOn = keepOn;
		this.level = level;
	}
	
	@Override
	public final void run () {
		WidgetProvider.updateWidgets(context, LightMode.FLASHLIGHT_MODE, keepOn, 0, level, null);
	}
	
}
