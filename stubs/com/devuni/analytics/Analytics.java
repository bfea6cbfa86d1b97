// Stand-in for the maker's com.devuni.analytics.Analytics library class, written from this app's calls.
package com.devuni.analytics;

import android.content.Context;

/**
 * Usage sessions. The stand-in records and sends nothing.
 */
public final class Analytics
{
	public static void startSession(Context context, String apiKey, int sdk)
	{
	}

	public static void stopSession(Context context)
	{
	}
}
