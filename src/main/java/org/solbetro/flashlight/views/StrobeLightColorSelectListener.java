/*
 * Spinner handler that saves the selected option's value under the preference key "color". A
 * cleared selection does nothing, and no StrobeLight method is called.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.devuni.helper.PackageUtils;
import org.solbetro.flashlight.misc.OrientationOption;

final class StrobeLightColorSelectListener implements OnItemSelectedListener {
	final StrobeLight light;
	final SharedPreferences preferences;

	StrobeLightColorSelectListener(StrobeLight light, SharedPreferences preferences) {
		this.light = light;
		this.preferences = preferences;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Items must be OrientationOption objects, or this cast throws ClassCastException.
		OrientationOption option = (OrientationOption)parent.getItemAtPosition(position);
		Editor edit = preferences.edit();
		edit.putInt("color", option.value);
		PackageUtils.save(edit);
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) {}
}
