/*
 * Click handler that starts the stored Intent from the stored Context.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class ColorLightIntentClickListener implements OnClickListener {
	final ColorLight light;
	final Intent intent;
	final Context context;
	
	ColorLightIntentClickListener(ColorLight light, Intent intent, Context context) {
		this.light = light;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		// NEW_TASK lets the launch work from a context that is not an activity; adding it again on
		// later clicks leaves the intent's flags unchanged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
