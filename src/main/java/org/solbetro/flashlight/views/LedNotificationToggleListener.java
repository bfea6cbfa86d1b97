/*
 * Saves the LED notification toggle under BaseFlashlightView.ledNotificationKey on every change.
 * On Lollipop it then starts the notification service when checked, or stops it with the intent
 * that BaseFlashlightView builds.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.devuni.helper.PackageUtils;

/**
 * Stores the LED notification flag. Only on Lollipop devices does it also start or stop the
 * notification service; elsewhere the value is just saved.
 */
final class LedNotificationToggleListener implements CompoundButton.OnCheckedChangeListener {

	final BaseFlashlightView settings;
	final SharedPreferences prefs;
	final Context context;

	LedNotificationToggleListener(final BaseFlashlightView settings,
			final SharedPreferences prefs, final Context c) {
		this.settings = settings;
		this.prefs = prefs;
		context = c;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		final SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(BaseFlashlightView.ledNotificationKey, isChecked);
		// The flag is saved first, so it is already stored by the time the service is started or
		// stopped.
		PackageUtils.save(e);
		if (BaseFlashlightView.isLollipop()) {
			if (isChecked)
				BaseFlashlightView.startNotificationService(context);
			else
				context.stopService(BaseFlashlightView.getNotificationIntent(context));
		}
	}

}
