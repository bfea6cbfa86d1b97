/*
 * Stores each widget's WConfig as flat preference entries named "w<id>_<name>" and renders it as
 * one bitmap inside RemoteViews with a broadcast PendingIntent for taps. onUpdate redraws the ids
 * the system asks for, using FlashMode for the LED state; updateWidgets lets other code redraw one
 * kind of widget when a light turns on or off; onDeleted removes the entries. A widget is drawn
 * only after saveConfig has run for its id.
 */
package org.solbetro.flashlight.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.misc.ConfigIntentTask;
import org.solbetro.flashlight.misc.WConfig;

/**
 * The home-screen widget. Each widget keeps its WConfig in the "widgets" preferences under its id
 * and is drawn as one bitmap. A tap is a broadcast to APIReceiver: "toggle" for the LED (action 2),
 * "load" of the chosen light (action 1).
 */
public class WidgetProvider extends AppWidgetProvider
{

	private static final String PREFS = "widgets";
	/**
	 * Every suffix saveConfig writes; onDeleted removes exactly these, so a new setting needs its
	 * key added here too.
	 */
	private static final String[] KEYS = { "t", "c", "a", "k", "l", "b", "s", "ks", "v" };

	private static String key(int wId, String name)
	{
		// Example: widget 17 and name "a" give "w17_a".
		return "w" + wId + "_" + name;
	}

	/**
	 * Null for a widget that was never saved, e.g. one still in its configuration screen.
	 */
	private static WConfig loadConfig(Context context, int wId)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		// The action entry marks a saved widget, since saveConfig always writes it.
		if (!prefs.contains(key(wId, "a")))
			return null;

		// ledMode is not stored, so a loaded config gets -1; the saved action set below is what
		// counts.
		WConfig config = new WConfig(prefs.getBoolean(key(wId, "s"), false), prefs.getBoolean(key(wId, "ks"), false), prefs.getInt(key(wId, "b"), -1), -1);
		config.setType(prefs.getInt(key(wId, "t"), 1));
		config.setColor(prefs.getInt(key(wId, "c"), 0));
		config.setAction(prefs.getInt(key(wId, "a"), 1));
		config.setActionKey(prefs.getString(key(wId, "k"), null));
		config.setActionLabel(prefs.getString(key(wId, "l"), null));
		config.setVibrateEnabled(prefs.getBoolean(key(wId, "v"), false));
		return config;
	}

	public static void saveConfig(Context context, int wId, WConfig config)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putInt(key(wId, "t"), config.getType());
		editor.putInt(key(wId, "c"), config.getColor());
		editor.putInt(key(wId, "a"), config.getAction());
		editor.putString(key(wId, "k"), config.getActionKey());
		editor.putString(key(wId, "l"), config.getActionLabel());
		editor.putInt(key(wId, "b"), config.getBrightness());
		editor.putBoolean(key(wId, "s"), config.isNotificationEnabled());
		editor.putBoolean(key(wId, "ks"), config.isKeepScreenOnEnabled());
		editor.putBoolean(key(wId, "v"), config.isVibrateEnabled());
		// apply updates the in-memory preferences at once and writes to disk later, so a
		// loadConfig right after already sees the values.
		editor.apply();
	}

	/**
	 * Type 1 is the button, lit when on; type 2 the lamp, faded when off. A colour of 0 keeps the
	 * art's own colour, any other tints it. background adds widget_bg under it; the widget layout and
	 * the configuration preview both have widget_bg behind the image already.
	 */
	public static Bitmap createPreviewBitmap(Context context, int color, boolean on, boolean background, int type)
	{
		Resources res = context.getResources();
		// 72 dp in pixels; e.g. density 2.0 gives a 144-pixel square.
		int size = (int) (72 * res.getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		if (background)
		{
			Drawable bg = res.getDrawable(R.drawable.widget_bg);
			bg.setBounds(0, 0, size, size);
			bg.draw(canvas);
		}

		// mutate gives this drawable its own state, so the tint and alpha below do not spread to
		// other uses of the same resource.
		Drawable icon = res.getDrawable(type == 2 ? R.drawable.led_icon : (on ? R.drawable.but_white_active : R.drawable.but_white)).mutate();
		// An eighth on every side; 144 pixels give an inset of 18 and a 108-pixel icon.
		int inset = size / 8;
		icon.setBounds(inset, inset, size - inset, size - inset);

		if (color != 0)
			icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		// An alpha of 110 out of 255 fades the lamp to under half.
		if (type == 2 && !on)
			icon.setAlpha(110);

		icon.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws one widget from its config and sets its tap.
	 */
	public static void updateWidget(Context context, AppWidgetManager manager, WConfig config, int wId, boolean on)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setImageViewBitmap(R.id.widget_image, createPreviewBitmap(context, config.getColor(), on, false, config.getType()));

		Intent i;

		if (config.getAction() == 2)
		{
			// APIReceiver reads the LED notification as "notification" and keep screen on as
			// "screenon".
			i = ConfigIntentTask.createIntent(context, "toggle");
			i.putExtra("brightness", config.getBrightness());
			i.putExtra("notification", config.isNotificationEnabled());
			i.putExtra("screenon", config.isKeepScreenOnEnabled());
		}
		else
		{
			i = ConfigIntentTask.createIntent(context, "load");
			// Key and label are copied into the intent, so a change to the saved config reaches
			// the tap only after the next updateWidget.
			i.putExtra("tf_load", config.getActionKey());
			i.putExtra("wLn", config.getActionLabel());
			i.putExtra("tf_load_ctx", 2);
		}

		i.putExtra("wId", wId);
		i.putExtra("vibrate", config.isVibrateEnabled());
		// The widget id as request code keeps each widget's extras apart.
		views.setOnClickPendingIntent(R.id.widget_image, PendingIntent.getBroadcast(context, wId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		manager.updateAppWidget(wId, views);
	}

	/**
	 * Redraws the widgets of one kind: 2 the LED widgets (action 2), 1 those that open a light
	 * (action 1). There is one LED, so every LED widget follows it. A light widget is drawn on only
	 * where wId names it, and off where wId names it or, with wId 0, all of them. level and the
	 * source intent are not drawn.
	 */
	public static void updateWidgets(Context context, int kind, boolean on, int wId, int level, Intent src)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		// Null on a device without app widgets.
		if (manager == null)
			return;

		for (int id : manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)))
		{
			// With kind 1: on with wId 5, or off with wId 5, redraws only widget 5; off with wId 0
			// redraws every light widget. LED widgets are never skipped here.
			if (kind == 1 && (on || wId != 0) && id != wId)
				continue;

			WConfig config = loadConfig(context, id);

			// A widget whose action differs from kind is left as it is, so a light widget never
			// shows the LED state.
			if (config != null && config.getAction() == kind)
				updateWidget(context, manager, config, id, on);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids)
	{
		for (int id : ids)
		{
			WConfig config = loadConfig(context, id);

			// Only LED widgets can be drawn on here; a light widget is always drawn off.
			if (config != null)
				updateWidget(context, manager, config, id, config.getAction() == 2 && FlashMode.isOn(context));
		}
	}

	@Override
	public void onDeleted(Context context, int[] ids)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();

		// All nine suffixes go for each deleted id, in one edit applied once.
		for (int id : ids)
			for (String name : KEYS)
				editor.remove(key(id, name));

		editor.apply();
	}

}
