/*
 * Runnable that moves the selected button to a stored position.
 */
package org.solbetro.flashlight.views;

public final class LightSourcesUpdateTask implements Runnable {
	final LightSources sources;
	final int position;
	
	public LightSourcesUpdateTask(LightSources sources, int position) {
		this.sources = sources;
		this.position = position;
	}

	@Override
	public final void run() {
		// The button's old target is read here as the move's source, so this must run before
		// setTargetPosition overwrites it.
		sources.moveButton(position, sources.getSelectedButton().getTargetPosition());
		sources.getSelectedButton().setTargetPosition(position);
	}
}
