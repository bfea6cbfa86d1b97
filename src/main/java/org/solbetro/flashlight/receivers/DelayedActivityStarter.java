/*
 * Takes the broadcast's PendingResult in the constructor and finishes it at the end of run, so a
 * caller builds it during onReceive and hands it to a thread. In run the sleep, the activity start
 * and the finish happen in that order.
 */
package org.solbetro.flashlight.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity after a short delay on its own thread. The broadcast is kept pending until
 * then, so the process is not dropped while it waits.
 */
final class DelayedActivityStarter implements Runnable
{

	private final int delay;
	private final Context context;
	private final Intent intent;
	private final BroadcastReceiver.PendingResult result;

	/**
	 * Must be built inside the receiver's onReceive, where goAsync is allowed.
	 */
	DelayedActivityStarter(APIReceiver receiver, int delay, Context context, Intent intent)
	{
		this.delay = delay;
		this.context = context;
		this.intent = intent;
		result = receiver.goAsync();
	}

	@Override
	public final void run()
	{
		try
		{
			// An interrupt only ends the wait early; the activity is still started.
			Thread.sleep(delay);
		}
		catch (InterruptedException e)
		{
		}

		context.startActivity(intent);

		// goAsync gives null when onReceive was not called for a broadcast.
		if (result != null)
			result.finish();
	}

}
