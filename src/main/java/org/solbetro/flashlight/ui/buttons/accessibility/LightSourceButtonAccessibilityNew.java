/*
 * Light-source button for the node-info accessibility path: when isUnavailable reports true, the
 * node's content description becomes the view's own description, then a space, then the ls_u
 * string.
 */
package org.solbetro.flashlight.ui.buttons.accessibility;

import android.annotation.SuppressLint;
import android.view.accessibility.AccessibilityNodeInfo;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.ui.buttons.LightSourceButton;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.views.LightSources;

public class LightSourceButtonAccessibilityNew extends LightSourceButton {
	
	/**
	 * Built on the first unavailable initialization and reused after that, so it holds the content
	 * description the view had at that moment.
	 */
	private String description;
	
	public LightSourceButtonAccessibilityNew(LightSources ls, DataEntry dataEntry) {
		super(ls, dataEntry);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		if (isUnavailable()) {
			if (description == null) {
				description = getContentDescription() + " " + getContext().getString(R.string.ls_u);
			}
			info.setContentDescription(description);
		}
	}
	
}
