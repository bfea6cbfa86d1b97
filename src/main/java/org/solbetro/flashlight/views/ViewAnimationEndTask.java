/*
 * Posted step that asks BaseFlashlightView to remove the panel belonging to the listener's owner
 * view.
 */
package org.solbetro.flashlight.views;

final class ViewAnimationEndTask implements Runnable {
	final ViewAnimationListener listener;
	
	ViewAnimationEndTask(ViewAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		BaseFlashlightView.dispatchRemovePanel(listener.owner);
	}
}
