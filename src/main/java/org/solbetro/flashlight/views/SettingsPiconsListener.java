/*
 * Stores the picons checkbox state under settings_picons. It then walks the entries of the
 * controller's view database and sends a plugin update for each non-local entry, carrying that
 * entry's reference name and the new state.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import java.util.ArrayList;

import com.devuni.helper.PackageUtils;

import org.solbetro.flashlight.ui.db.DataEntry;

final class SettingsPiconsListener implements CompoundButton.OnCheckedChangeListener {

	final BaseFlashlightView settings;
	final SharedPreferences prefs;
	final Context context;

	SettingsPiconsListener(final BaseFlashlightView settings,
			final SharedPreferences prefs, final Context c) {
		this.settings = settings;
		this.prefs = prefs;
		context = c;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		final SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("settings_picons", isChecked);
		PackageUtils.save(e);

		final ArrayList<DataEntry> items = settings.getController().getViewDatabase()
				.getEntries();
		// Local entries are skipped. With an empty entry list, only the preference is saved.
		for (final DataEntry item : items)
			if (!item.isLocal())
				BaseFlashlightView.sendPluginUpdate(context,
						item.getRefName(), isChecked);
	}

}
