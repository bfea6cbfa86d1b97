// Stand-in for the maker's com.devuni.helper.NotificationHelper library class, written from this app's calls.
package com.devuni.helper;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications.
 */
public class NotificationHelper
{
	/**
	 * Removes every notification the app shows.
	 */
	public static void clearAll(Context context)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			nm.cancelAll();
	}
}
