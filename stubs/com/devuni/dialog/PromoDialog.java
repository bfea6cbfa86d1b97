// Stand-in for the maker's com.devuni.dialog.PromoDialog library class, written from this app's calls.
package com.devuni.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.devuni.events.ContextListener;

/**
 * The promotion dialog. The stand-in shows nothing, so there is nothing to dismiss either.
 */
public final class PromoDialog
{
	public static void show(Context context, SharedPreferences prefs, String appName, Drawable icon, ContextListener listener)
	{
	}

	public static void dismiss()
	{
	}
}
