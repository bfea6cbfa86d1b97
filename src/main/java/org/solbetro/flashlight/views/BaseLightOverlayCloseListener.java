/*
 * Click listener bound to one BaseLight at construction and calling that light's closeOverlay, so
 * each instance serves exactly one light.
 */
package org.solbetro.flashlight.views;

import android.view.View;
import android.view.View.OnClickListener;

final class BaseLightOverlayCloseListener implements OnClickListener {
	final BaseLight light;
	
	BaseLightOverlayCloseListener(BaseLight light) {
		this.light = light;
	}

	@Override
	public final void onClick(View view) {
		// Any click closes the light's tutorial overlay; the clicked view is ignored.
		light.closeOverlay();
	}
}
