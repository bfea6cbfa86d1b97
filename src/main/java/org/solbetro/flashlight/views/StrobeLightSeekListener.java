/*
 * Seek bar handler that restarts the torch strobe only when the user releases the bar, so it does
 * not restart on every progress step during a drag.
 */
package org.solbetro.flashlight.views;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class StrobeLightSeekListener implements OnSeekBarChangeListener {
	final StrobeLight light;
	
	StrobeLightSeekListener(StrobeLight light) {
		this.light = light;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		light.restartTorchStrobe();
	}
}
