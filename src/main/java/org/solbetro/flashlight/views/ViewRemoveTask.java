/*
 * Runnable that removes the stored label view from the owner BaseFlashlightView when it runs.
 */
package org.solbetro.flashlight.views;

import android.widget.TextView;

final class ViewRemoveTask implements Runnable {
	final BaseFlashlightView owner;
	final TextView label;
	
	ViewRemoveTask(BaseFlashlightView owner, TextView label) {
		this.owner = owner;
		this.label = label;
	}
	
	@Override
	public final void run() {
		owner.removeView(label);
	}
}
