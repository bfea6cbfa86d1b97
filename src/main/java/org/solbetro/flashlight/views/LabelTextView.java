/*
 * A TextView that takes part in StyleApplier styling, but its apply method changes nothing, so the
 * view keeps its existing styling.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.widget.TextView;

import com.devuni.helper.DisplayHelper;
import org.solbetro.flashlight.misc.StyleApplier;

final class LabelTextView extends TextView implements StyleApplier {
	public LabelTextView(Context context) {
		super(context);
	}
	
	@Override
	public final void apply(DisplayHelper dh, boolean isCompact) {
		
	}
}
