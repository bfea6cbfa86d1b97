/*
 * Publishes battery level and temperature while the mode is started. onStart registers a
 * BatteryReceiver for battery-changed broadcasts, and that receiver reads the level and pushes it
 * through setState. onStop and release both unregister it. When the manufacturer string matches
 * one name and a sysfs charge counter file is readable, the file is kept and the receiver prefers
 * its reading.
 */
package org.solbetro.flashlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.devuni.helper.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class BatteryLevelMode extends LightMode {

	private BroadcastReceiver receiver;
	File chargeCounter;
	
	protected BatteryLevelMode () {
		super(1);
		// chargeCounter stays null unless both checks pass, which sends the receiver to the
		// broadcast extras instead.
		if (DeviceUtils.getManufacturer().equalsIgnoreCase("motorola")) {
			File f = new File("/sys/class/power_supply/battery/charge_counter");
			if (f.exists() && f.canRead())
				chargeCounter = f;
		}
	}
	
	/**
	 * Returns the first line, trimmed, or null when anything throws, including an empty file whose
	 * readLine gives null.
	 */
	static String readChargeFile (File file) {
		BufferedReader reader = null;
		String res = null;
		
		try {
			reader = new BufferedReader(new FileReader(file));
			res = reader.readLine().trim();
			
		} catch (Exception e) {
			res = null;
		} finally {
			try {
				reader.close();
			} catch (Exception e) {}
		}
		
		return res;
	}
	
	private void unregister (Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	public final void onStart (Context context) {
		super.onStart(context);
		// The null check means repeated onStart calls register only one receiver.
		if (receiver == null) {
			receiver = new BatteryReceiver(this);
			IntentFilter f = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(receiver, f);
		}
	}
	
	@Override
	public final void onStop (Context context, boolean userAction) {
		unregister(context);
		super.onStop(context, userAction);
	}
	
	@Override
	public final void release (Context context, boolean userAction) {
		unregister(context);
		super.release(context, userAction);
	}
	
}
