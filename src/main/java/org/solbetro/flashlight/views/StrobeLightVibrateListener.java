/*
 * Check handler that saves the checked state under the preference key "vibrate" through
 * PackageUtils.save; no StrobeLight method is called.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.devuni.helper.PackageUtils;

final class StrobeLightVibrateListener implements OnCheckedChangeListener {
	final StrobeLight light;
	final SharedPreferences preferences;

	StrobeLightVibrateListener(StrobeLight light, SharedPreferences preferences) {
		this.light = light;
		this.preferences = preferences;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		Editor edit = preferences.edit();
		edit.putBoolean("vibrate", checked);
		PackageUtils.save(edit);
	}
}
