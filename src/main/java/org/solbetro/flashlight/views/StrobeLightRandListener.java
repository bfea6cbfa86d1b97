/*
 * Check handler that saves the checked state under "rand" and disables the color setting while the
 * box is checked.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.devuni.helper.PackageUtils;
import com.devuni.misc.settings.SettingsMenu;

final class StrobeLightRandListener implements OnCheckedChangeListener {
	final StrobeLight light;
	final SharedPreferences preferences;
	final SettingsMenu settings;

	StrobeLightRandListener(StrobeLight light, SharedPreferences preferences, SettingsMenu settings) {
		this.light = light;
		this.preferences = preferences;
		this.settings = settings;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		Editor edit = preferences.edit();
		edit.putBoolean("rand", checked);
		PackageUtils.save(edit);
		// For example, checking the box disables the colorItemId entry, and unchecking it enables
		// that entry again; the setting follows every change, including programmatic ones.
		settings.setItemEnabled(light.colorItemId, !checked);
	}
}
