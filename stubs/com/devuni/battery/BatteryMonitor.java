// Stand-in for the maker's com.devuni.battery.BatteryMonitor library class, written from this app's calls.
package com.devuni.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

/**
 * Reports each ACTION_BATTERY_CHANGED (the sticky one first, on start) to its listener. The time
 * left comes from BatteryManager.computeChargeTimeRemaining while charging on API 28+, otherwise
 * from the rate measured since the current status (charging, discharging) began; until the level
 * has moved, it is below 0 (still being worked out).
 */
public final class BatteryMonitor extends BroadcastReceiver
{
	private final Context context;
	private BatteryListener listener;
	private int lastStatus = -1;
	private int startLevel = -1;
	private long startTime;

	public BatteryMonitor(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void start(Context context, BatteryListener listener)
	{
		this.listener = listener;
		// The sticky broadcast is delivered to the new receiver as well.
		this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void stop()
	{
		listener = null;
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		BatteryInfo info = new BatteryInfo();
		info.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
		info.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		info.timeLeft = timeLeft(info);
		listener.onBatteryChanged(info);
	}

	private long timeLeft(BatteryInfo info)
	{
		boolean charging = info.status == BatteryManager.BATTERY_STATUS_CHARGING;
		boolean discharging = info.status == BatteryManager.BATTERY_STATUS_DISCHARGING;
		long now = SystemClock.elapsedRealtime();

		// A new status starts a new measurement.
		if (info.status != lastStatus)
		{
			lastStatus = info.status;
			startLevel = info.level;
			startTime = now;
		}

		if (!charging && !discharging)
			return 0;

		if (charging && Build.VERSION.SDK_INT >= 28)
		{
			BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
			long remaining = bm.computeChargeTimeRemaining();
			if (remaining >= 0)
				return remaining;
		}

		int changed = charging ? info.level - startLevel : startLevel - info.level;
		if (changed <= 0)
			return -1;
		long perPercent = (now - startTime) / changed;
		return perPercent * (charging ? 100 - info.level : info.level);
	}
}
