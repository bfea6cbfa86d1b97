// Stand-in for the maker's com.devuni.helper.Releaser library class, written from this app's calls.
package com.devuni.helper;

import android.content.Context;

import com.devuni.light.LightInfo;
import com.devuni.light.LightManager;

/**
 * Gives the torch up at the end of a run, so no mode holds it any more.
 */
public class Releaser
{
	public static void release(Context context)
	{
		LightInfo light = LightManager.get(context, true);
		if (light != null)
			light.release(context, null);
	}
}
