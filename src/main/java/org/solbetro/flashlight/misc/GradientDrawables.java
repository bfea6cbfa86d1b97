/*
 * Each method returns a new drawable with fixed colours on every call: two rounded gradient shapes
 * built through DrawableFactory and one PatternDrawable, all sized by the bounds they are later
 * drawn in.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.devuni.helper.DisplayHelper;

/**
 * Backgrounds used before API 21, where the views draw their panels and buttons themselves
 * instead of relying on elevation. The colours follow the API 21 versions of the same parts.
 */
public final class GradientDrawables
{
	/**
	 * Rounded panel of the strobe and Morse views.
	 */
	public static Drawable create(Context context, DisplayHelper dh)
	{
		return DrawableFactory.create(context, dh, dh.scale(8), new int[] { 0xff424242, 0xff515151 }, 0xff2b2b2b, true, -1, -1);
	}

	/**
	 * Sliding settings panel and the widget configuration container.
	 */
	public static Drawable createPanelBackground(Context context, DisplayHelper dh)
	{
		// Mode 0 with two stops gives a vertical gradient, the first colour at the top and the
		// second at the bottom; this panel has no rounded corners or border.
		return new PatternDrawable(0, new int[] { 0xff212121, 0xff2b2b2b }, 2, true);
	}

	/**
	 * Rounded background of the control buttons and the brightness button.
	 */
	public static Drawable createButtonBackground(Context context, DisplayHelper dh)
	{
		return DrawableFactory.create(context, dh, dh.scale(5), new int[] { 0xff2b2b2b, 0xff212121 }, 0xff424242, true, -1, -1);
	}
}
