/*
 * Turns one incoming API intent into a hook call on the main thread, and builds the intents the
 * app sends to APIReceiver. Constructing a task is the only step a caller takes: the constructor
 * posts it, and run later picks a hook from the "t" extra.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.devuni.tfclient.config.TFConfig;

import org.solbetro.flashlight.receivers.APIReceiver;

/**
 * Handles one API_UPDATE broadcast: "t" 2 is the reply to "load_c" and carries the TFConfig as
 * "lcfg", "t" 1 is a light state change. The intent is read on the main looper right after
 * construction, so a subclass has set its own fields before a hook runs.
 */
public abstract class ConfigIntentTask implements Runnable
{

	/**
	 * The action APIReceiver is declared for in the manifest.
	 */
	public static final String API_ACTION = "org.solbetro.flashlight.API";

	private final Intent intent;

	protected ConfigIntentTask(Context context, Intent intent)
	{
		this.intent = intent;
		new Handler(Looper.getMainLooper()).post(this);
	}

	@Override
	public final void run()
	{
		// A missing "t" gives 0, which matches neither branch, so such an intent reaches no hook.
		int t = intent.getIntExtra("t", 0);

		if (t == 2)
		{
			TFConfig config = intent.getParcelableExtra("lcfg");
			// A reply without a config is dropped rather than passed on as null.
			if (config != null)
				onConfigLoaded(config);
		}
		else if (t == 1)
			onUpdate();
	}

	/**
	 * Both hooks do nothing by default, so a subclass overrides only the case it handles.
	 */
	protected void onUpdate()
	{
	}

	protected void onConfigLoaded(TFConfig config)
	{
	}

	/**
	 * A broadcast addressed to APIReceiver itself, so it also reaches the manifest receiver from a
	 * PendingIntent. "ip" is the package APIReceiver requires.
	 */
	public static Intent createIntent(Context context, String act)
	{
		Intent i = new Intent(API_ACTION);
		i.setClass(context, APIReceiver.class);
		i.putExtra("ip", context.getPackageName());
		i.putExtra("act", act);
		return i;
	}

}
