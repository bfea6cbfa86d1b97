// Stand-in for the maker's com.devuni.service.ForegroundService library class, written from this app's calls.
package com.devuni.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * A started (not bound) service that keeps one ongoing notification: showNotification puts the
 * service in the foreground with it, refreshNotification replaces it, removeNotification takes it
 * away. From API 26 the notification goes to this service's channel.
 */
public abstract class ForegroundService extends Service
{
	private static final String CHANNEL = "service";
	private static final int NOTIFICATION_ID = 2;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	protected final void showNotification(Notification notification)
	{
		startForeground(NOTIFICATION_ID, withChannel(notification));
	}

	protected final void refreshNotification(Notification notification)
	{
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, withChannel(notification));
	}

	protected final void removeNotification()
	{
		stopForeground(true);
	}

	/**
	 * From API 26 a notification shows only in a channel: one built without gets this service's.
	 */
	private Notification withChannel(Notification notification)
	{
		if (Build.VERSION.SDK_INT >= 26 && notification.getChannelId() == null)
		{
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
			notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(CHANNEL).build();
		}
		return notification;
	}
}
