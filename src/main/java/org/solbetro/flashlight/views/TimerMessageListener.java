/*
 * Adapts the helper library's MessageListener callback to BaseFlashlightView.handleTimerMessage,
 * forwarding each Message unchanged to the view this listener was built with.
 */
package org.solbetro.flashlight.views;

import android.os.Message;

import com.devuni.helper.MessageListener;

/**
 * Passes every message to BaseFlashlightView; the id argument is not used here.
 */
final class TimerMessageListener implements MessageListener {

	final BaseFlashlightView settings;

	TimerMessageListener(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void onMessage(final Message msg, final int id) {
		BaseFlashlightView.handleTimerMessage(settings, msg);
	}

}
