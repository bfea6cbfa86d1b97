// Stand-in for the maker's com.devuni.helper.DeviceUtils library class, written from this app's calls.
package com.devuni.helper;

import java.util.concurrent.atomic.AtomicInteger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;

/**
 * The system, the device and the installed packages: SDK level, maker, view ids, versions, and
 * starting other apps or links.
 */
public class DeviceUtils
{
	/**
	 * Ids handed out before API 17; View.generateViewId uses the same range (below 0x00FFFFFF,
	 * clear of aapt's 0x7f… resource ids).
	 */
	private static final AtomicInteger nextViewId = new AtomicInteger(1);

	/**
	 * Build.VERSION.SDK_INT.
	 */
	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * A view id no other generated id has (View.generateViewId on API 17+).
	 */
	public static int generateViewId()
	{
		if (Build.VERSION.SDK_INT >= 17)
			return View.generateViewId();
		for (;;)
		{
			int id = nextViewId.get();
			int next = id + 1;
			if (next > 0x00FFFFFF)
				next = 1;
			if (nextViewId.compareAndSet(id, next))
				return id;
		}
	}

	/**
	 * Build.MANUFACTURER, e.g. "samsung" or "motorola".
	 */
	public static String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	/**
	 * This app's versionCode (0 if it cannot be read).
	 */
	public static int getAppVersion(Context context)
	{
		return getPackageVersion(context, context.getPackageName(), false);
	}

	/**
	 * The versionCode of an installed package, 0 when it is not installed. The app always passes
	 * false for the flag, whose use its calls do not show; it changes nothing here.
	 */
	public static int getPackageVersion(Context context, String packageName, boolean flag)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	/**
	 * The UI mode type the app runs in (Configuration.UI_MODE_TYPE_NORMAL, _TELEVISION, _CAR, …).
	 */
	public static int getDisplayMode(Context context)
	{
		return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
	}

	/**
	 * The device runs as a television.
	 */
	public static boolean isTv()
	{
		return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/**
	 * Some installed activity answers the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Limits the intent to one package (Intent.setPackage, API 4+).
	 */
	public static void setIntentPackage(Intent intent, String packageName)
	{
		if (Build.VERSION.SDK_INT >= 4)
			intent.setPackage(packageName);
	}

	/**
	 * Starts the package's launcher activity; does nothing when it has none.
	 */
	public static void launchPackage(Context context, String packageName)
	{
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
		}
	}

	/**
	 * Opens the link in whatever app views it; nothing happens where none does.
	 */
	public static void openUrl(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
