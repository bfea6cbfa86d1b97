/*
 * Forwards the delayed auto-off messages from FlashMode's timer handler to FlashMode.onMessageFor
 * for the owning instance.
 */
package org.solbetro.flashlight.brightness;

import android.os.Message;

import com.devuni.helper.MessageListener;

final class CallbackHandler implements MessageListener {
	
	final FlashMode owner;
	
	CallbackHandler (FlashMode parent) {
		super();
		owner = parent;
	}

	@Override
	public final void onMessage (Message msg, int id) {
		FlashMode.onMessageFor(owner, msg);
	}
	
}
