// Stand-in for the maker's com.devuni.helper.ExitHelper library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;

/**
 * The ad shown as the app closes. The stand-in shows nothing.
 */
public class ExitHelper
{
	public static void show(Context context)
	{
	}
}
