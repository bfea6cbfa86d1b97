package org.solbetro.flashlight.views;

import android.os.Message;

import com.devuni.helper.MessageListener;

/**
 * Passes every message to BaseFlashlightView; the what argument is not used here.
 */
final class SettingsMessageHandler implements MessageListener {

	final BaseFlashlightView settings;

	SettingsMessageHandler(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void onMessage(final Message msg, final int id) {
		BaseFlashlightView.handleTimerMessage(settings, msg);
	}

}
