package org.solbetro.flashlight.views;

final class LightSourcesUpdateTask implements Runnable {
	final LightSources sources;
	final int position;
	
	LightSourcesUpdateTask(LightSources sources, int position) {
		this.sources = sources;
		this.position = position;
	}

	@Override
	public final void run() {
		// Moves whichever button is selected when this runs, not when it was created.
		sources.moveButton(sources.getSelectedButton().getTargetPosition(), position);
	}
}
