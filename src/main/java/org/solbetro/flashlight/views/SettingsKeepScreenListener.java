/*
 * Stores the keep-screen checkbox state under settings_ks, then has the owning view reacquire
 * light mode 2. Finally it passes the new checked state to FlashMode.turnOffIfOn, using the
 * context captured at construction.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.devuni.helper.PackageUtils;

import org.solbetro.flashlight.brightness.FlashMode;

final class SettingsKeepScreenListener implements CompoundButton.OnCheckedChangeListener {

	final BaseFlashlightView settings;
	final SharedPreferences prefs;
	final Context context;

	SettingsKeepScreenListener(final BaseFlashlightView settings,
							   final SharedPreferences prefs, final Context c) {
		this.settings = settings;
		this.prefs = prefs;
		context = c;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
									   final boolean isChecked) {
		// The preference is written and saved before acquireLightMode and FlashMode run.
		final SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("settings_ks", isChecked);
		PackageUtils.save(e);
		settings.acquireLightMode(2);
		FlashMode.turnOffIfOn(context, isChecked);
	}

}
