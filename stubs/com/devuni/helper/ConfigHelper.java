// Stand-in for the maker's com.devuni.helper.ConfigHelper library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Managed configuration: the restrictions an administrator sets for the app (API 21+). Without
 * any, the app is not managed and nothing is restricted; a key the administrator did not set
 * counts as enabled.
 */
public class ConfigHelper
{
	private static Bundle restrictions(Context context)
	{
		if (Build.VERSION.SDK_INT < 21)
			return null;
		RestrictionsManager rm = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
		return rm != null ? rm.getApplicationRestrictions() : null;
	}

	/**
	 * An administrator has set restrictions for the app.
	 */
	public static boolean isManaged(Context context)
	{
		Bundle b = restrictions(context);
		return b != null && !b.isEmpty();
	}

	/**
	 * The boolean restriction key, true where it is not set.
	 */
	public static boolean isEnabled(Context context, String key)
	{
		Bundle b = restrictions(context);
		return b == null || b.getBoolean(key, true);
	}

	/**
	 * The boolean key inside the bundle restriction group, true where either is not set.
	 */
	public static boolean isEnabled(Context context, String group, String key)
	{
		Bundle b = restrictions(context);
		Bundle g = b != null ? b.getBundle(group) : null;
		return g == null || g.getBoolean(key, true);
	}
}
