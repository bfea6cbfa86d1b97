// Stand-in for the maker's com.devuni.helper.PackageHelper library class, written from this app's calls.
package com.devuni.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Installed packages: whether one is there, and its page in the system settings.
 */
public class PackageHelper
{
	/**
	 * The package is installed.
	 */
	public static boolean checkPackage(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Opens the package's app-info page in the system settings (API 9+), in a new task when asked.
	 */
	public static void openPackage(Context context, String packageName, boolean newTask)
	{
		if (Build.VERSION.SDK_INT < 9)
			return;
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
		if (newTask)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
		}
	}
}
