package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class ColorLightIntentClickListenerTwo implements OnClickListener {
	final ColorLight light;
	final Intent intent;
	final Context context;
	
	ColorLightIntentClickListenerTwo(ColorLight light, Intent intent, Context context) {
		this.light = light;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		// Without NEW_TASK, starting from a non-Activity context throws; the flag is added again
		// on each click, which changes nothing.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
