// Stand-in for the maker's com.devuni.helper.VibrationHelper library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * A short buzz as feedback, and stopping a running vibration, through the device's vibrator (the
 * app needs the VIBRATE permission).
 */
public class VibrationHelper
{
	private static final long BUZZ_MS = 50;

	private static Vibrator vibrator(Context context)
	{
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * The device has a vibrator (API 11+ can tell; before that, one is assumed where the service
	 * exists).
	 */
	public static boolean hasVibrator(Context context)
	{
		Vibrator v = vibrator(context);
		if (v == null)
			return false;
		if (Build.VERSION.SDK_INT >= 11)
			return v.hasVibrator();
		return true;
	}

	/**
	 * One short buzz.
	 */
	public static void vibrate(Context context)
	{
		Vibrator v = vibrator(context);
		if (v == null)
			return;
		if (Build.VERSION.SDK_INT >= 26)
			v.vibrate(VibrationEffect.createOneShot(BUZZ_MS, VibrationEffect.DEFAULT_AMPLITUDE));
		else
			v.vibrate(BUZZ_MS);
	}

	/**
	 * Stops a running vibration.
	 */
	public static void stopVibration(Context context)
	{
		Vibrator v = vibrator(context);
		if (v != null)
			v.cancel();
	}
}
