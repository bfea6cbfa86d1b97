// Stand-in for the maker's com.devuni.helper.LayoutHelper library class, written from this app's calls.
package com.devuni.helper;

import java.util.Locale;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Layout that follows the reading direction: start and end rules, margins, padding and side
 * drawables, with right-to-left support from API 17 and plain left and right before.
 */
public class LayoutHelper
{
	private static final boolean RELATIVE = Build.VERSION.SDK_INT >= 17;

	/**
	 * RelativeLayout rules: the start or end edge of the parent, and before (START_OF) or after
	 * (END_OF) an anchor view.
	 */
	public static final int ALIGN_PARENT_START = RELATIVE ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_LEFT;
	public static final int ALIGN_PARENT_END = RELATIVE ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_RIGHT;
	public static final int START_OF = RELATIVE ? RelativeLayout.START_OF : RelativeLayout.LEFT_OF;
	public static final int END_OF = RELATIVE ? RelativeLayout.END_OF : RelativeLayout.RIGHT_OF;

	/**
	 * The user's language is written right to left (API 17+; before that, always false).
	 */
	public static boolean isRtl()
	{
		return RELATIVE && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	public static void setMarginStart(ViewGroup.MarginLayoutParams params, int margin)
	{
		if (RELATIVE)
			params.setMarginStart(margin);
		else
			params.leftMargin = margin;
	}

	public static void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin)
	{
		if (RELATIVE)
			params.setMarginEnd(margin);
		else
			params.rightMargin = margin;
	}

	public static void setPadding(View view, int start, int top, int end, int bottom)
	{
		if (RELATIVE)
			view.setPaddingRelative(start, top, end, bottom);
		else
			view.setPadding(start, top, end, bottom);
	}

	/**
	 * Puts the drawables at the start and end of the text, with the bounds they already have
	 * (either may be null).
	 */
	public static void setSideDrawables(TextView view, Drawable start, Drawable end)
	{
		if (RELATIVE)
			view.setCompoundDrawablesRelative(start, null, end, null);
		else
			view.setCompoundDrawables(start, null, end, null);
	}

	/**
	 * The drawables as setSideDrawables set them: start, top, end, bottom.
	 */
	public static Drawable[] getSideDrawables(TextView view)
	{
		if (RELATIVE)
			return view.getCompoundDrawablesRelative();
		return view.getCompoundDrawables();
	}

	/**
	 * Lays the view out, and a text in it, in the direction of the user's language (API 17+), so
	 * that start-aligned text sits on the right in a right-to-left language even when the text
	 * itself is in Latin letters.
	 */
	public static void applyLayoutDirection(View view)
	{
		if (RELATIVE)
		{
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			view.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		}
	}

	/**
	 * The view loses its background.
	 */
	public static void clearBackground(View view)
	{
		DisplayHelper.setBackground(view, null);
	}
}
