/*
 * Linear strip holding up to three control buttons (battery, temperature, timer) that share a
 * fixed total length. rebuild releases and removes the existing buttons, creates the requested
 * ones, then reapplies the cached battery values, timer value, click listeners and focus state, so
 * callers may set values before or after a rebuild. apply switches orientation and rebuilds with
 * the same controls. Each button type may be replaced by an accessibility subclass found by
 * reflection.
 */
package org.solbetro.flashlight.ui.controls;

import android.content.Context;
import android.widget.LinearLayout;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.ScreenHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import org.solbetro.flashlight.misc.StyleApplier;

public final class ControlPanel extends LinearLayout implements StyleApplier {
	
	private final String prefKey;
	/**
	 * Computed on the first getControlSize call and reused by every panel afterwards.
	 */
	private static int cachedSize;
	/**
	 * Accessibility constructors, each looked up at most once per process. The matching flag
	 * records that the lookup ran, and a null constructor means the plain class is used.
	 */
	private static Constructor blAccessibilityCtor;
	private static boolean accessibilityBlChecked;
	private static Constructor btAccessibilityCtor;
	private static boolean btAccessibilityChecked;
	private static Constructor timerAccessibilityCtor;
	private static boolean timerAccessibilityChecked;
	private final int totalSize;
	private BatteryControl batteryControl;
	private TemperatureControl temperatureControl;
	private TimerControl timerControl;
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;
	private ArrayList controls;
	private boolean vertical;
	private boolean darkTheme;
	private boolean focused;
	/**
	 * -1 means no battery reading yet; rebuild restores readings only when both are 0 or more.
	 */
	private int batteryValue = -1;
	private int temperatureValue = -1;
	/**
	 * -2 means setTimerValue was never called; -1 is a real value that TimerControl shows as "--".
	 */
	private int timerValue = -2;
	
	public ControlPanel(Context context, String pKey, int size) {
		super(context);
		prefKey = pKey;
		totalSize = size;
	}
	
	/**
	 * Small screens use 213 scaled units. Large screens use 235 when the layout is compact or the
	 * short side divided by the density is under 400, and 257 otherwise. An odd result gets one
	 * pixel added, so 319 becomes 320.
	 */
	public static int getControlSize(DisplayHelper dh) {
		if (cachedSize == 0) {
			if (ScreenHelper.isLargeScreen()) {
				int minSize = Math.min(ScreenHelper.getScreenWidth(), ScreenHelper.getScreenHeight());
				if (ScreenHelper.isCompactLayout() || (minSize / ScreenHelper.getDensity()) < 400f) {
					cachedSize = dh.scale(235);
				} else {
					cachedSize = dh.scale(257);
				}
			} else {
				cachedSize = dh.scale(213);
			}
			if ((cachedSize % 2) != 0) {
				cachedSize++;
			}
		}
		return cachedSize;
	}
	
	/**
	 * Loads BLControlAccessibilityNew on SDK 14 and up. A missing class, or a failed construction,
	 * falls back to a plain BatteryControl, and the class lookup is never repeated.
	 */
	private static BatteryControl createBatteryControl(Context context, DisplayHelper dh, String prefKey, int width, boolean useDarkTheme) {
		if (!accessibilityBlChecked) {
			accessibilityBlChecked = true;
			int sdk = DeviceUtils.getSdkVersion();
			if (sdk >= 14) {
				String className = "org.solbetro.flashlight.ui.controls.accessibility.BLControlAccessibilityNew";
				try {
					blAccessibilityCtor = Class.forName(className).getConstructor(Context.class, DisplayHelper.class, String.class, int.class, boolean.class);
				} catch (Exception e) {
					blAccessibilityCtor = null;
				}
			}
		}
		if (blAccessibilityCtor != null) {
			try {
				return (BatteryControl) blAccessibilityCtor.newInstance(context, dh, prefKey, width, useDarkTheme);
			} catch (Exception failed) {
			}
		}
		return new BatteryControl(context, dh, prefKey, width, useDarkTheme);
	}
	
	/**
	 * Same pattern as createBatteryControl, with BTControlAccessibilityNew.
	 */
	private static TemperatureControl createTemperatureControl(Context context, DisplayHelper dh, String prefKey, int width, boolean useDarkTheme) {
		if (!btAccessibilityChecked) {
			btAccessibilityChecked = true;
			int sdk = DeviceUtils.getSdkVersion();
			if (sdk >= 14) {
				String className = "org.solbetro.flashlight.ui.controls.accessibility.BTControlAccessibilityNew";
				try {
					btAccessibilityCtor = Class.forName(className).getConstructor(Context.class, DisplayHelper.class, String.class, int.class, boolean.class);
				} catch (Exception e) {
					btAccessibilityCtor = null;
				}
			}
		}
		if (btAccessibilityCtor != null) {
			try {
				return (TemperatureControl) btAccessibilityCtor.newInstance(context, dh, prefKey, width, useDarkTheme);
			} catch (Exception failed) {
			}
		}
		return new TemperatureControl(context, dh, prefKey, width, useDarkTheme);
	}
	
	private static TimerControl createTimerControl(Context context, DisplayHelper dh, String prefKey, int width, boolean useDarkTheme) {
		if (!timerAccessibilityChecked) {
			timerAccessibilityChecked = true;
			int sdk = DeviceUtils.getSdkVersion();
			// SDK 4 to 14 load TimerControlAccessibility and SDK 15 and up load the New variant,
			// whereas the battery and temperature lookups start at 14.
			if (sdk >= 4) {
				String className = "org.solbetro.flashlight.ui.controls.accessibility.TimerControlAccessibility";
				if (sdk > 14) {
					className += "New";
				}
				try {
					timerAccessibilityCtor = Class.forName(className).getConstructor(Context.class, DisplayHelper.class, String.class, int.class, boolean.class);
				} catch (Exception e) {
					timerAccessibilityCtor = null;
				}
			}
		}
		if (timerAccessibilityCtor != null) {
			try {
				return (TimerControl) timerAccessibilityCtor.newInstance(context, dh, prefKey, width, useDarkTheme);
			} catch (Exception failed) {
			}
		}
		return new TimerControl(context, dh, prefKey, width, useDarkTheme);
	}
	
	/**
	 * Public updates announce; rebuild restores values through the private overload with announce
	 * off, so recreated controls stay quiet.
	 */
	public final void setValues(int batteryLevel, int batteryTemperature) {
		setValues(batteryLevel, batteryTemperature, true);
	}
	
	/**
	 * Values are cached even when no controls exist, so a later rebuild can show them.
	 */
	private void setValues(int batteryLevel, int batteryTemperature, boolean announce) {
		batteryValue = batteryLevel;
		temperatureValue = batteryTemperature;
		if (batteryControl != null) {
			batteryControl.setBatteryLevel(batteryLevel, announce);
		}
		if (temperatureControl != null) {
			temperatureControl.setTemperature(batteryTemperature, announce);
		}
	}
	
	/**
	 * Cached for rebuild; silent suppresses the timer's spoken announcement.
	 */
	public final void setTimerValue(int value, boolean silent) {
		timerValue = value;
		if (timerControl != null) {
			timerControl.setMinutes(value, silent);
		}
	}
	
	/**
	 * Only the timer control receives the listeners; they are also kept for timer controls made by
	 * later rebuilds.
	 */
	public final void setClickListeners(OnClickListener cl, OnLongClickListener lcl) {
		clickListener = cl;
		longClickListener = lcl;
		if (timerControl != null) {
			timerControl.setOnClickListener(clickListener);
			timerControl.setOnLongClickListener(longClickListener);
		}
	}
	
	/**
	 * Orientation changes keep the same set of controls and theme, because the flags come from the
	 * controls that currently exist and the last rebuild.
	 */
	@Override
	public final void apply(DisplayHelper dh, boolean vertical) {
		this.vertical = vertical;
		if (vertical) {
			setOrientation(VERTICAL);
		} else {
			setOrientation(HORIZONTAL);
		}
		rebuild(dh, hasBattery(), hasTemperature(), hasTimer(), darkTheme);
	}
	
	/**
	 * Old controls are released and detached before the new set is created; when all three flags
	 * are false the panel ends up empty.
	 */
	public final void rebuild(DisplayHelper dh, boolean battery, boolean temperature, boolean timer, boolean useDarkTheme) {
		darkTheme = useDarkTheme;
		if (controls != null && controls.size() > 0) {
			for (Iterator it = controls.iterator(); it.hasNext(); ) {
				((ControlButton) it.next()).release();
			}
			controls.clear();
			removeAllViews();
			batteryControl = null;
			temperatureControl = null;
			timerControl = null;
		}
		int btCount = 0;
		if (battery)
			btCount++;
		if (temperature)
			btCount++;
		if (timer)
			btCount++;
		if (btCount != 0) {
			controls = new ArrayList(btCount);
			int spaceBetweenSize;
			if (vertical) {
				spaceBetweenSize = 0;
			} else {
				if (ScreenHelper.isLargeScreen()) {
					spaceBetweenSize = dh.scale(5);
				} else {
					spaceBetweenSize = dh.scale(3);
				}
			}
			// Horizontal: the total minus the gaps between buttons is shared equally, so total
			// 320, three buttons and gap 5 give (320 - 10) / 3 = 103. Vertical: each button gets
			// the full length.
			int controlSize = (totalSize - ((vertical ? 1 : btCount) - 1) * spaceBetweenSize) / (vertical ? 1 : btCount);
			Context context = getContext();
			if (battery) {
				batteryControl = createBatteryControl(context, dh, prefKey, controlSize, useDarkTheme);
				addControl(batteryControl, spaceBetweenSize);
			}
			if (temperature) {
				temperatureControl = createTemperatureControl(context, dh, prefKey, controlSize, useDarkTheme);
				addControl(temperatureControl, spaceBetweenSize);
			}
			// Restored only when both readings are known, with announce off.
			if (batteryValue >= 0 && temperatureValue >= 0) {
				setValues(batteryValue, temperatureValue, false);
			}
			if (timer) {
				timerControl = createTimerControl(context, dh, prefKey, controlSize, useDarkTheme);
				addControl(timerControl, spaceBetweenSize);
				if (clickListener != null)
					timerControl.setOnClickListener(clickListener);
				if (longClickListener != null)
					timerControl.setOnLongClickListener(longClickListener);
			}
			// Any value set earlier, including -1, is restored silently.
			if (timerValue > -2)
				setTimerValue(timerValue, true);
			// Reapplies the last focus mode to the new buttons.
			setFocused(focused);
		}
	}
	
	private void addControl(ControlButton p, int gap) {
		LayoutParams lp = new LayoutParams(p.getButtonWidth(), p.getButtonHeight());
		// The start margin separates a button from the previous one, so the first button sits
		// flush.
		if (controls.size() > 0) {
			LayoutHelper.setMarginStart(lp, gap);
		}
		p.setLayoutParams(lp);
		addView(p);
		controls.add(p);
	}
	
	public final void setFocused(boolean focused) {
		this.focused = focused;
		if (controls != null) {
			for (Iterator it = controls.iterator(); it.hasNext(); ) {
				((ControlButton) it.next()).setFocusMode(focused);
			}
		}
	}
	
	public final boolean hasBattery() {
		return batteryControl != null;
	}
	
	public final boolean hasTemperature() {
		return temperatureControl != null;
	}
	
	public final boolean hasTimer() {
		return timerControl != null;
	}
	
	/**
	 * Releases the current buttons but leaves them in the layout; clearing the listener fields
	 * only affects timers made by later rebuilds.
	 */
	public final void clear() {
		clickListener = null;
		longClickListener = null;
		if (controls != null)
			for (Iterator it = controls.iterator(); it.hasNext(); ) {
				((ControlButton) it.next()).release();
			}
	}
}
