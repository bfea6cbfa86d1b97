// Stand-in for the maker's com.devuni.helper.AccessibilityHelper library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility: spoken announcements, descriptions and importance of views, and whether an
 * accessibility service or a screen reader is on.
 */
public class AccessibilityHelper
{
	/**
	 * Some accessibility service is on.
	 */
	public static boolean isEnabled(Context context)
	{
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return am != null && am.isEnabled();
	}

	/**
	 * Ads stay off while a screen reader (touch exploration, API 14+) is on.
	 */
	public static boolean isAdsDisabled(Context context)
	{
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return am != null && am.isEnabled() && Build.VERSION.SDK_INT >= 14 && am.isTouchExplorationEnabled();
	}

	/**
	 * Has the text spoken by the running accessibility service (API 16+; nothing before).
	 */
	public static void announce(View view, String text)
	{
		if (Build.VERSION.SDK_INT >= 16)
			view.announceForAccessibility(text);
	}

	public static void announce(View view, int resId)
	{
		announce(view, view.getContext().getString(resId));
	}

	/**
	 * Has the text spoken without a view, through an announcement event (API 16+).
	 */
	public static void announce(Context context, String text)
	{
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (Build.VERSION.SDK_INT >= 16 && am != null && am.isEnabled())
		{
			AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			event.setPackageName(context.getPackageName());
			event.getText().add(text);
			am.sendAccessibilityEvent(event);
		}
	}

	/**
	 * View.IMPORTANT_FOR_ACCESSIBILITY_* (0 auto, 1 yes, 2 no, 4 no with descendants), API 16+.
	 */
	public static void setImportantForAccessibility(View view, int mode)
	{
		if (Build.VERSION.SDK_INT >= 16)
			view.setImportantForAccessibility(mode);
	}

	/**
	 * Sets a View.AccessibilityDelegate (API 14+); the delegate comes from a class loaded by name.
	 */
	public static void setAccessibilityDelegate(View view, Object delegate)
	{
		if (Build.VERSION.SDK_INT >= 14)
			view.setAccessibilityDelegate((View.AccessibilityDelegate) delegate);
	}

	public static void setDescription(View view, String description)
	{
		view.setContentDescription(description);
	}

	/**
	 * The description from a string resource, formatted with the arguments.
	 */
	public static void setContentDescription(View view, int resId, Object[] args)
	{
		view.setContentDescription(view.getContext().getString(resId, args));
	}
}
