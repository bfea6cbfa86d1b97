// Stand-in for the maker's com.devuni.helper.ScreenHelper library class, written from this app's calls.
package com.devuni.helper;

import java.lang.ref.WeakReference;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Facts about the screen the app shows on. They are read from the context the last DisplayHelper
 * was made with (the activity's window), or from the system's resources before there is one.
 */
public class ScreenHelper
{
	private static WeakReference<Context> contextRef;

	static void setContext(Context context)
	{
		contextRef = new WeakReference<Context>(context);
	}

	private static Context context()
	{
		return contextRef != null ? contextRef.get() : null;
	}

	private static Resources resources()
	{
		Context context = context();
		return context != null ? context.getResources() : Resources.getSystem();
	}

	private static Configuration configuration()
	{
		return resources().getConfiguration();
	}

	private static DisplayMetrics metrics()
	{
		return resources().getDisplayMetrics();
	}

	/**
	 * dp to pixels of the screen, rounded half away from zero.
	 */
	public static int dp(int dp)
	{
		return Math.round(dp * metrics().density);
	}

	/**
	 * value × factor, rounded.
	 */
	public static int multiply(int value, float factor)
	{
		return Math.round(value * factor);
	}

	/**
	 * The screen's size class, Configuration.SCREENLAYOUT_SIZE_SMALL (1) to _XLARGE (4).
	 */
	public static int getScreenSize()
	{
		return configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Size class large or xlarge (at least about 480 × 640 dp).
	 */
	public static boolean isLargeScreen()
	{
		return getScreenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isSmall()
	{
		return getScreenSize() == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	/**
	 * The shorter side of the screen is at least 600 dp (API 13+; before that, a large screen).
	 */
	public static boolean isTablet()
	{
		if (Build.VERSION.SDK_INT >= 13)
			return configuration().smallestScreenWidthDp >= 600;
		return isLargeScreen();
	}

	/**
	 * A long screen (SCREENLAYOUT_LONG_YES), notably wider in aspect than the 4:3 to 5:3 of tablets
	 * and early phones.
	 */
	public static boolean isWide()
	{
		return (configuration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES;
	}

	/**
	 * The window is at least 600 dp wide now (API 13+; before that, a large screen).
	 */
	public static boolean isWideScreen()
	{
		if (Build.VERSION.SDK_INT >= 13)
			return configuration().screenWidthDp >= 600;
		return isLargeScreen();
	}

	/**
	 * The window is less than 480 dp high now, e.g. a phone held sideways (API 13+; before that, a
	 * small screen).
	 */
	public static boolean isCompactLayout()
	{
		if (Build.VERSION.SDK_INT >= 13)
			return configuration().screenHeightDp < 480;
		return isSmall();
	}

	public static boolean isLandscape()
	{
		return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The activity shares the screen with another one (API 24+).
	 */
	public static boolean isMultiWindow()
	{
		Context context = context();
		if (Build.VERSION.SDK_INT >= 24 && context instanceof Activity)
			return ((Activity) context).isInMultiWindowMode();
		return false;
	}

	/**
	 * The display's density factor, e.g. 2.0 for xhdpi.
	 */
	public static float getDensity()
	{
		return metrics().density;
	}

	/**
	 * The display's density in dots per inch, e.g. 120 for ldpi.
	 */
	public static int getDpi()
	{
		return metrics().densityDpi;
	}

	public static int getScreenWidth()
	{
		return metrics().widthPixels;
	}

	public static int getScreenHeight()
	{
		return metrics().heightPixels;
	}

	/**
	 * The device has no hardware menu key, the sign of keys drawn on the screen in a navigation bar
	 * that takes room at the bottom (API 14+).
	 */
	public static boolean needsExtraMargin()
	{
		Context context = context();
		if (Build.VERSION.SDK_INT >= 14 && context != null)
			return !ViewConfiguration.get(context).hasPermanentMenuKey();
		return false;
	}

	public static String getModel()
	{
		return Build.MODEL;
	}

	/**
	 * A model name without surrounding blanks, in lower case.
	 */
	public static String normalize(String model)
	{
		return model.trim().toLowerCase(Locale.US);
	}

	/**
	 * Whether the screen is on (interactive on API 20+).
	 */
	public static boolean isScreenOn(Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT >= 20)
			return pm.isInteractive();
		return pm.isScreenOn();
	}

	/**
	 * Hides the status bar for the activity's window.
	 */
	public static void applyFullscreen(Activity activity)
	{
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
