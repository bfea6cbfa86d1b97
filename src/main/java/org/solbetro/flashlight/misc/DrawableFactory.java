/*
 * Builds and returns a new GradientDrawable on each call, configured entirely from its arguments;
 * callers pass the corner radius already in pixels.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.devuni.helper.DisplayHelper;

/**
 * Builds rounded, top-to-bottom gradient shapes with a one-dp border, such as the level squares of
 * the brightness button and the backgrounds of the older panels.
 */
public final class DrawableFactory
{
	/**
	 * A width or height of -1 leaves the drawable without an intrinsic size, so it fills the
	 * bounds it is given.
	 */
	public static Drawable create(Context context, DisplayHelper dh, int cornerRadius, int[] colors, int borderColor, boolean dither, int width, int height)
	{
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		drawable.setCornerRadius(cornerRadius);
		// The stroke width goes through dh.scale, so the border stays one dp thick at any density,
		// e.g. 2 px at density 2.
		drawable.setStroke(dh.scale(1), borderColor);
		drawable.setDither(dither);
		drawable.setSize(width, height);
		return drawable;
	}
}
