// Stand-in for the maker's com.devuni.helper.PrefsHelper library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;

/**
 * The ad-free state. Purchases are not part of this app, so it is never ad-free.
 */
public class PrefsHelper
{
	public static boolean isAdFree(Context context)
	{
		return false;
	}
}
