/*
 * Callback that receives whatever a mode publishes through setState, tagged with that mode's id.
 */
package org.solbetro.flashlight.brightness;

public interface ModeListener {

	void onModeChanged (int modeId, int value, int extra, Object obj, boolean instant);
	
}
