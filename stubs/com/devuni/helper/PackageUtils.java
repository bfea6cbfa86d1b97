// Stand-in for the maker's com.devuni.helper.PackageUtils library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * The app's preferences, and what the package manager knows of a plugin package.
 */
public class PackageUtils
{
	/**
	 * The app's global preferences (the package's default preferences file).
	 */
	public static SharedPreferences getPreferences(Context context)
	{
		return getPreferences(context, "");
	}

	/**
	 * Private preferences by name; the empty name gives the global ones.
	 */
	public static SharedPreferences getPreferences(Context context, String name)
	{
		if (name.length() == 0)
			name = context.getPackageName() + "_preferences";
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Writes the edits: in the background with apply on API 9+, with commit before.
	 */
	public static void save(SharedPreferences.Editor editor)
	{
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * The package's PackageInfo, or null when it is not installed.
	 */
	public static PackageInfo getPackageData(Context context, String packageName)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * The package's icon as made for the given density in dpi (API 15+; before that, for this
	 * display), or null when it is not installed or has no icon.
	 */
	public static Drawable getPackageData(Context context, String packageName, int density)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			if (info.icon == 0)
				return null;
			if (Build.VERSION.SDK_INT >= 15)
				return pm.getResourcesForApplication(info).getDrawableForDensity(info.icon, density);
			return pm.getApplicationIcon(info);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
		catch (Resources.NotFoundException e)
		{
			return null;
		}
	}
}
