// Stand-in for the maker's com.devuni.battery.BatteryListener library interface, written from this app's calls.
package com.devuni.battery;

public interface BatteryListener
{
	void onBatteryChanged(BatteryInfo info);
}
