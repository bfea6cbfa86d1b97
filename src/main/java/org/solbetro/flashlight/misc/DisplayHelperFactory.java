/*
 * Creates a new DisplayHelper for the given context on every call; nothing is cached or shared
 * between callers.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;

import com.devuni.helper.DisplayHelper;

/**
 * Hands out the DisplayHelper that sizes and loads the app's drawables for a context's display.
 */
public final class DisplayHelperFactory
{
	public static DisplayHelper get(Context context)
	{
		return new DisplayHelper(context);
	}
}
