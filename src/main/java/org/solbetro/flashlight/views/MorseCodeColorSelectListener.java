/*
 * Spinner handler that saves the selected option's value under the preference key "color". A
 * cleared selection does nothing.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.devuni.helper.PackageUtils;
import org.solbetro.flashlight.misc.OrientationOption;

final class MorseCodeColorSelectListener implements OnItemSelectedListener {
    final MorseCode code;
    final SharedPreferences preferences;

    MorseCodeColorSelectListener(MorseCode code, SharedPreferences preferences) {
        this.code = code;
        this.preferences = preferences;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Adapter items must be OrientationOption objects; any other item type makes this cast
        // throw ClassCastException.
        OrientationOption option = (OrientationOption)parent.getItemAtPosition(position);
        Editor edit = preferences.edit();
        edit.putInt("color", option.value);
        // The edit is committed through PackageUtils.save, and the MorseCode itself is not
        // notified of the change here.
        PackageUtils.save(edit);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}
}
