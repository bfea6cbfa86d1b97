/*
 * Check handler that saves the checked state under "ref" and then shows or hides the MorseCode
 * legend to match it.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.devuni.helper.PackageUtils;

final class MorseCodeRefListener implements OnCheckedChangeListener {
	final MorseCode code;
	final SharedPreferences preferences;
	
	MorseCodeRefListener(MorseCode code, SharedPreferences preferences) {
		this.code = code;
		this.preferences = preferences;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		Editor edit = preferences.edit();
		edit.putBoolean("ref", checked);
		PackageUtils.save(edit);
		// This runs on every change, including programmatic setChecked calls, because the listener
		// does not check where a change came from.
		MorseCode.showLegend(code, checked);
	}
}
