// Stand-in for the maker's com.devuni.helper.ExitHelper library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;

/**
 * The maker's exit screen (an ad shown on leaving the app). Ads are not part of this app, so it
 * shows nothing.
 */
public class ExitHelper
{
	public static void show(Context context)
	{
	}
}
