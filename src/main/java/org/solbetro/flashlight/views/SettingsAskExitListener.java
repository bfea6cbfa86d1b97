/*
 * Persists the checkbox state under the settings_ask_exit key whenever it changes, committing the
 * edit through PackageUtils.save.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.devuni.helper.PackageUtils;

final class SettingsAskExitListener implements CompoundButton.OnCheckedChangeListener {

	final BaseFlashlightView settings;
	final SharedPreferences prefs;

	SettingsAskExitListener(final BaseFlashlightView settings,
							final SharedPreferences prefs) {
		this.settings = settings;
		this.prefs = prefs;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
									   final boolean isChecked) {
		// A new editor is taken for each change, so every toggle is written and saved on its own.
		final SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("settings_ask_exit", isChecked);
		PackageUtils.save(e);
	}

}
