/*
 * Turns the torch off when the screen goes off, using the context it was registered with. It goes
 * through turnOffNow, so a pending skipNextOff swallows it.
 */
package org.solbetro.flashlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
	
	private final Context context;
	private final FlashMode owner;
	
	public ScreenOffReceiver (Context context, FlashMode owner) {
		super();
		this.context = context;
		this.owner = owner;
	}
	
	public final void unregister () {
		context.unregisterReceiver(this);
	}
	
	@Override
	public final void onReceive (Context receiverContext, Intent intent) {
		owner.turnOffNow(context);
	}

}
