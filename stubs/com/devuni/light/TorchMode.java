// Stand-in for the torch mode of the maker's com.devuni.light library (the type of LightHolder.mode),
// written from this app's calls.
package com.devuni.light;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.widget.FrameLayout;

/**
 * The app's use of the torch. show switches it on (active) and turnOff switches it off; while
 * active, onPrepare and onStop light and darken it step by step (strobe), and setLevel sets its
 * strength where the camera has levels. Levels run from 1 to getMaxLevel; without levels both are 1.
 * While active with the screen-on flag, a wake lock keeps the screen on.
 */
public final class TorchMode
{
	private static final String CHANNEL = "light";
	private static final int NOTIFICATION_ID = 1;

	private final LightInfo light;
	private int level;
	private boolean active;
	private boolean lit;
	private String notificationTag;
	private PowerManager.WakeLock screenLock;

	TorchMode(LightInfo light)
	{
		this.light = light;
		level = light.defaultLevel;
	}

	public int getLevel()
	{
		return level;
	}

	public int getMaxLevel()
	{
		return light.maxLevel;
	}

	/**
	 * Whether the torch can be driven at all, at one level at least (FlashMode's torch state 2: the
	 * LED light, strobes and Morse use it).
	 */
	public boolean hasLevels()
	{
		return light.isSupported();
	}

	/**
	 * Whether the torch can be dimmed (FlashMode's availability 2, which gives the LED light its
	 * level button): only a torch with strength levels; one that only switches gets the no-dimming
	 * label.
	 */
	public boolean isSupported()
	{
		return light.maxLevel > 1;
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * The camera2 torch stays lit with the screen off.
	 */
	public boolean needsScreenOn()
	{
		return false;
	}

	/**
	 * Nothing to keep: the camera2 torch stays lit through screen-off by itself; the app's own
	 * screen-off receiver switches it off where wanted.
	 */
	public void setKeepOnScreenOff(boolean keep)
	{
	}

	/**
	 * Takes the torch for this mode. The camera2 torch needs no preview surface, so the layout is
	 * not used.
	 */
	public void activate(Context context, FrameLayout layout)
	{
		light.controller = this;
	}

	/**
	 * Lights the torch at the current level. A notification, if given, stays while the torch is
	 * on; without one, keepNotif keeps an earlier one. screenOn keeps the screen on meanwhile.
	 */
	public void show(Context context, boolean keepNotif, NotificationData notif, boolean screenOn)
	{
		lit = light.on(level);
		active = lit;
		if (notif != null && active)
			postNotification(context, notif);
		else if (!keepNotif)
			cancelNotification(context);
		turnOffIfOn(context, screenOn);
	}

	public void turnOff(Context context)
	{
		if (lit)
			light.off();
		lit = false;
		active = false;
		if (light.controller == this)
			light.controller = null;
		cancelNotification(context);
		turnOffIfOn(context, false);
	}

	/**
	 * Applies the screen-on flag: right after a level change (APIReceiver, the API's screenon) and
	 * when the keep-screen setting changes; the torch stays lit there. The screen is kept on while
	 * the torch is active with the flag, and let go otherwise.
	 */
	public void turnOffIfOn(Context context, boolean screenOn)
	{
		if (screenLock == null)
		{
			screenLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "light:screen");
			screenLock.setReferenceCounted(false);
		}
		if (active && screenOn)
			screenLock.acquire();
		else
			screenLock.release();
	}

	/**
	 * Keeps the level within 1..getMaxLevel and applies it at once to a lit torch.
	 */
	public void setLevel(Context context, int level)
	{
		this.level = Math.max(1, Math.min(level, light.maxLevel));
		if (lit && isSupported())
			lit = light.on(this.level);
	}

	/**
	 * Switches off and gives the torch up; notifyWidget is for the app's own widget updates.
	 */
	public void release(Context context, boolean notifyWidget)
	{
		turnOff(context);
		light.release(context, this);
	}

	/**
	 * A strobe step on: lights the active torch.
	 */
	public void onPrepare(Context context)
	{
		if (active && !lit)
			lit = light.on(level);
	}

	/**
	 * A strobe step off: darkens the active torch, which stays active.
	 */
	public void onStop(Context context)
	{
		if (active && lit)
		{
			light.off();
			lit = false;
		}
	}

	/**
	 * Another app took the camera and with it the torch.
	 */
	void lost()
	{
		lit = false;
		active = false;
		light.controller = null;
		if (screenLock != null)
			screenLock.release();
	}

	private void postNotification(Context context, NotificationData data)
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, data.title, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		}
		else
			builder = new Notification.Builder(context);

		// Tapping sends the app's API action with "stop", which switches the light off.
		String pkg = context.getPackageName();
		Intent intent = new Intent(data.id);
		intent.setPackage(pkg);
		intent.putExtra("ip", pkg);
		intent.putExtra("act", "stop");
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;

		builder.setSmallIcon(data.smallIcon);
		builder.setContentTitle(data.title);
		builder.setContentText(data.text);
		builder.setOngoing(true);
		builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, flags));
		nm.notify(data.id, NOTIFICATION_ID, builder.build());
		notificationTag = data.id;
	}

	private void cancelNotification(Context context)
	{
		if (notificationTag != null)
		{
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notificationTag, NOTIFICATION_ID);
			notificationTag = null;
		}
	}
}
