/*
 * Posted step that sets the torch strobe to the stored checked value, and is skipped if the
 * StrobeLight began detaching first.
 */
package org.solbetro.flashlight.views;

final class StrobeLightCheckedTask implements Runnable {
	final StrobeLightCheckedListener listener;
	final boolean checked;
	
	StrobeLightCheckedTask(StrobeLightCheckedListener listener, boolean checked) {
		this.listener = listener;
		this.checked = checked;
	}

	@Override
	public final void run() {
		if (!listener.light.detaching) {
			listener.light.setTorchStrobe(checked);
		}
	}
}
