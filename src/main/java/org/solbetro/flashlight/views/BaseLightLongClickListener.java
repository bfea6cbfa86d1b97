/*
 * Long-press handler that stops the timer of its BaseLight through the static BaseLight.stopTimer
 * call.
 */
package org.solbetro.flashlight.views;

import android.view.View;
import android.view.View.OnLongClickListener;

final class BaseLightLongClickListener implements OnLongClickListener {
	final BaseLight light;
	
	BaseLightLongClickListener(BaseLight light) {
		this.light = light;
	}

	@Override
	public final boolean onLongClick(View view) {
		BaseLight.stopTimer(light);
		// Returning true consumes the long press, so Android fires no click after it.
		return true;
	}
}
