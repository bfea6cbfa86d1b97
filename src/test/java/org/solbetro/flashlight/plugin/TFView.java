/*
 * Answers host message codes with fixed values and records every code it receives. The static
 * fields let a test choose the sdk and mode answers, make the constructor throw, and read the
 * codes asked and the host's reply to the callback. The bridge can be any object with a public
 * onPluginMessage(int, Object[]) method.
 */
package org.solbetro.flashlight.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * A plugin's view as an installed package org.solbetro.flashlight.plugin ships it: the host loads
 * it by name through the package context and talks to it by message codes; it answers the host
 * through the bridge's onPluginMessage, found by reflection.
 */
public class TFView extends RelativeLayout
{
	/**
	 * Returned for code 13; freshProcess puts it back to 2.
	 */
	public static int mode = 2;
	public static int sdk = 0;
	/**
	 * When true, the constructor throws before it stores the bridge.
	 */
	public static boolean fail;
	public static ArrayList<Integer> codes = new ArrayList<Integer>();
	public static Object answer;

	private final Object bridge;

	public TFView(Context context, Object bridge)
	{
		super(context);
		if (fail)
			throw new IllegalStateException("plugin fails");
		this.bridge = bridge;
	}

	public Object ask(int type, Object... params) throws Exception
	{
		// Looked up on every call. getMethod finds only public methods, and an exception thrown
		// inside arrives wrapped in InvocationTargetException.
		Method m = bridge.getClass().getMethod("onPluginMessage", int.class, Object[].class);
		m.setAccessible(true);
		return m.invoke(bridge, type, params);
	}

	public Object onHostMessage(int code, Object[] args) throws Exception
	{
		// Recorded before answering, unknown codes included, which get null.
		codes.add(code);
		switch (code)
		{
		case 1:
		case 2:
			return Boolean.FALSE;
		case 5:
			return new BitmapDrawable(getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		case 6:
			// Code 6 calls back into the host with message 27 and keeps the reply in answer, which
			// tests can read.
			answer = ask(27, "ls_n", new Object[0]);
			return null;
		case 12:
			return sdk;
		case 13:
			return mode;
		case 14:
			return "Plugin needs a setup";
		case 15:
			return "Plugin light";
		case 16:
			return 0;
		default:
			return null;
		}
	}
}
