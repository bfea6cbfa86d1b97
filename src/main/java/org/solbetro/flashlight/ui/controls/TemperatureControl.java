/*
 * Shows a battery temperature reading on a control button, tints it by how hot it is, and can
 * announce overheating for accessibility. setTemperature takes tenths of a degree Celsius, keeps
 * the raw value, and formats whole degrees in the unit chosen by a stored flag. A click toggles
 * that flag, saves it and redraws from the kept raw value. The flag is read lazily once and cached
 * in fahrenheitPref, which onClick updates together with the saved preference.
 */
package org.solbetro.flashlight.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.PackageUtils;

import org.solbetro.flashlight.R;

@SuppressLint("CommitPrefEdits")
public class TemperatureControl extends ControlButton {
	
	/**
	 * -1 means the preference has not been read yet. 1 means Fahrenheit and 0 Celsius.
	 */
	private int fahrenheitPref = -1;
	/**
	 * Last raw reading in tenths of a degree; zero means no reading has been set yet.
	 */
	private int temperature;
	/**
	 * Wall-clock time of the last overheat announcement, or zero if there has been none.
	 */
	private long lastAnnounce;
	
	public TemperatureControl(Context context, DisplayHelper dh, String prefKey, int width, boolean useDarkTheme) {
		super(context, dh, prefKey, dh.getTemperatureDrawable(), width, 0, useDarkTheme);
		AccessibilityHelper.setContentDescription(this, R.string.set_bt_t, new Object[0]);
	}
	
	/**
	 * Expects whole degrees Celsius; both callers pass the raw value divided by ten.
	 */
	private String formatTemperature(int temp) {
		String suffix;
		if (useFahrenheit()) {
			// Integer math truncates. Example: 41°C gives 369/5 = 73, plus 32, so 105°F.
			temp = (temp * 9 / 5) + 32;
			suffix = "\u00b0F";
		} else {
			suffix = "\u00b0C";
		}
		return temp + suffix;
	}
	
	private boolean useFahrenheit() {
		if (fahrenheitPref == -1) {
			// Read only once; later changes come through onClick, which sets this cache as it
			// saves.
			fahrenheitPref = getPrefs().getBoolean("ui_ctrl_bt_fh", false) ? 1 : 0;
		}
		return fahrenheitPref == 1;
	}
	
	/**
	 * Input is in tenths of a degree Celsius. Example: 415 shows as 41°. Up to 40° is the default
	 * look, 41–45° orange, above 45° red.
	 */
	public final void setTemperature(int celsium, boolean announce) {
		int prevTemperature = temperature;
		temperature = celsium;
		// Integer division truncates, so 459 (45.9°) counts as 45 and stays orange.
		celsium /= 10;
		String text = formatTemperature(celsium);
		if (celsium <= 40) {
			applyState(0, isFocused());
		} else if (celsium <= 45) {
			applyState(0xffbc5800, isFocused());
		} else {
			applyState(0xffd90000, isFocused());
			// Announces only when rising from a known reading of 45° or less into red, throttled to
			// once per 60s.
			if (prevTemperature > 0 && (prevTemperature / 10) <= 45) {
				long now = System.currentTimeMillis();
				// The first announcement goes out at once because lastAnnounce starts at zero; the
				// test is strict, so exactly 60 s after the last announcement is still blocked.
				if (announce && (lastAnnounce == 0 || (lastAnnounce + 60000) < now)) {
					lastAnnounce = now;
					AccessibilityHelper.announce((View) getParent(), getContext().getString(R.string.set_bt_t) + " " + text);
				}
			}
		}
		setText(text);
	}
	
	@Override
	public void onClick(View v) {
		boolean use = !useFahrenheit();
		fahrenheitPref = use ? 1 : 0;
		SharedPreferences.Editor pref = getPrefs().edit();
		pref.putBoolean("ui_ctrl_bt_fh", use);
		PackageUtils.save(pref);
		// Zero means no reading yet, so there is nothing to redraw or announce.
		if (temperature > 0) {
			setTemperature(temperature, true);
			// setTemperature announces only on a rise into red, so the reading in the new unit is
			// announced here separately, with the same whole-degree conversion.
			AccessibilityHelper.announce((View) getParent(), formatTemperature(temperature / 10));
		}
	}
	
}
