/*
 * Handles a spinner choice by reading the selected OrientationOption. It stores that option's
 * value under settings_screen_orientation and applies the same value to the controller's activity
 * through setRequestedOrientation.
 */
package org.solbetro.flashlight.views;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.devuni.helper.PackageUtils;

import org.solbetro.flashlight.misc.OrientationOption;

final class SettingsOrientationListener implements AdapterView.OnItemSelectedListener {

	final BaseFlashlightView settings;
	final SharedPreferences prefs;

	SettingsOrientationListener(final BaseFlashlightView settings,
			final SharedPreferences prefs) {
		this.settings = settings;
		this.prefs = prefs;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		// The adapter must hold OrientationOption items; any other item type makes this cast throw
		// ClassCastException.
		final OrientationOption o = (OrientationOption) parent
				.getItemAtPosition(position);
		final SharedPreferences.Editor e = prefs.edit();
		e.putInt("settings_screen_orientation", o.value);
		PackageUtils.save(e);
		settings.controller.getActivity().setRequestedOrientation(
				o.value);
	}

	/**
	 * A cleared selection leaves both the stored orientation and the requested orientation
	 * unchanged.
	 */
	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}

}
