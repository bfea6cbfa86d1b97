/*
 * Turns each battery-changed broadcast into a percentage and a temperature for its
 * BatteryLevelMode, and publishes only when either differs from the last stored pair.
 */
package org.solbetro.flashlight.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

final class BatteryReceiver extends BroadcastReceiver {
	
	final BatteryLevelMode owner;
	
	BatteryReceiver (BatteryLevelMode parent) {
		super();
		owner = parent;
	}

	@Override
	public final void onReceive (Context context, Intent intent) {
		int level, temp = -1;
		float scale;
		Bundle extras = intent.getExtras();
		
		// the charge counter file is used only when it holds a valid percentage
		if (owner.chargeCounter != null) {
			String counterText = BatteryLevelMode.readChargeFile(owner.chargeCounter);
			int val = -1;
			
			if (counterText != null)
				val = Integer.parseInt(counterText);
			
			if (val > -1 && val <= 100)
				temp = val;
		}
		
		// Fallback percentage from the extras: level 45 with scale 50 gives round(0.9 × 100) = 90,
		// and a zero level or scale yields 0.
		if (temp == -1) {
			level = extras.getInt(BatteryManager.EXTRA_LEVEL, 0);
			scale = extras.getInt(BatteryManager.EXTRA_SCALE, 100);
			
			if (level != 0 && scale != 0.0f) {
				temp = Math.round((level / scale) * 100f);
				
			} else temp = 0;
			
		}
		
		level = temp;
		temp = extras.getInt(BatteryManager.EXTRA_TEMPERATURE, 0);
		// BatteryLevelMode's setState is called with instant set, so the stored pair persists and
		// this comparison can skip repeated readings.
		if (level != owner.getValue() || temp != owner.getExtra())
			owner.setState(level, temp, null, true);
	}
	
}
