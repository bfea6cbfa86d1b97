/*
 * Delayed step that finishes a strobe run only if its index still equals the current cycle id, so
 * tasks from earlier cycles do nothing.
 */
package org.solbetro.flashlight.views;

final class StrobeDelayedTask implements Runnable {
	final Strobe strobe;
	final int index;
	
	StrobeDelayedTask(Strobe strobe, int index) {
		this.strobe = strobe;
		this.index = index;
	}
	
	@Override
	public final void run() {
		if (index == strobe.cycleId) {
			strobe.finishOnce();
		}
	}
}
