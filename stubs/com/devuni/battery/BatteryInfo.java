// Stand-in for the maker's com.devuni.battery.BatteryInfo library class, written from this app's calls.
package com.devuni.battery;

/**
 * One battery reading. level is in percent, status a BatteryManager.BATTERY_STATUS_* value.
 * timeLeft is in ms: until full while charging, until empty while discharging; 0 when there is
 * nothing to show, below 0 while it is still being worked out.
 */
public final class BatteryInfo
{
	public int level;
	public int status;
	public long timeLeft;
}
