/*
 * Runnable that asks the LightSources controller to open the button's entry with mode 2. If the
 * open is refused, it clears the clicking flag and deactivates the button.
 */
package org.solbetro.flashlight.views;

import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.LightSourceButton;

final class LightSourcesCheckTask implements Runnable {
	final LightSources sources;
	final LightSourceButton button;

    LightSourcesCheckTask(LightSources sources, LightSourceButton button) {
		this.sources = sources;
		this.button = button;
	}

	@Override
	public final void run() {
		OverlayHost host = sources.getController();
		// With no controller, nothing happens, so the clicking flag and the button's active state
		// stay as they are.
		if (host != null) {
			if (!host.openView(button.getEntryId(), 2, null, null)) {
				sources.clicking = false;
				button.setActive(false);
			}
		}
	}
}
