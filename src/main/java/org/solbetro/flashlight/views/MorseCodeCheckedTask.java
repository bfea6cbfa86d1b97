/*
 * Posted step that passes a checked value to MorseCode.onScreenToggled, and is skipped if the
 * MorseCode was detached before it ran.
 */
package org.solbetro.flashlight.views;

final class MorseCodeCheckedTask implements Runnable {
	final MorseCodeCheckedListener listener;
	final boolean checked;
	
	MorseCodeCheckedTask(MorseCodeCheckedListener listener, boolean checked) {
		this.listener = listener;
		this.checked = checked;
	}
	
	@Override
	public final void run() {
		if (!listener.code.detached) {
			MorseCode.onScreenToggled(listener.code, checked);
		}
	}
}
