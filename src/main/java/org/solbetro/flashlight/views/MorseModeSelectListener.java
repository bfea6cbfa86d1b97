/*
 * Spinner handler that saves the selected mode under "mode" and switches the MorseCode to that
 * mode. It then enables the legend setting only when the mode value is not 1.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.devuni.helper.PackageUtils;
import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.misc.OrientationOption;

final class MorseModeSelectListener implements OnItemSelectedListener {
	final MorseCode light;
    final SharedPreferences preferences;
    final SettingsMenu settings;

    MorseModeSelectListener(MorseCode light, SharedPreferences preferences, SettingsMenu settings) {
		this.light = light;
		this.preferences = preferences;
		this.settings = settings;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		OrientationOption option = (OrientationOption)parent.getItemAtPosition(position);
		Editor edit = preferences.edit();
		// The mode is stored before changeMode runs, so preferences already hold the new mode
		// while the switch happens.
		edit.putInt("mode", option.value);
		PackageUtils.save(edit);
		MorseCode.changeMode(light, option.value);
		// For example, a value of 1 disables the legend item, and a value of 0 or 2 enables it.
		settings.setItemEnabled(light.legendItemId, option.value != 1);
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) {}
}
