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
	 * Cancels every notification the app has posted.
	 */
	public static void clearAll(Context context)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}
