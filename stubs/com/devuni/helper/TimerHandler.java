// Stand-in for the maker's com.devuni.helper.TimerHandler library class, written from this app's calls.
package com.devuni.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands every message it gets to one MessageListener, together with the id it was
 * made with, so one listener can tell several handlers apart.
 */
public class TimerHandler extends Handler
{
	private final MessageListener listener;
	private final int id;

	/**
	 * A handler on the calling thread's looper, with id 0.
	 */
	public TimerHandler(MessageListener listener)
	{
		this(listener, 0);
	}

	/**
	 * A handler on the calling thread's looper that passes id along with each message.
	 */
	public TimerHandler(MessageListener listener, int id)
	{
		super();
		this.listener = listener;
		this.id = id;
	}

	/**
	 * A handler on the given looper, with id 0.
	 */
	public TimerHandler(Looper looper, MessageListener listener)
	{
		super(looper);
		this.listener = listener;
		this.id = 0;
	}

	@Override
	public void handleMessage(Message msg)
	{
		listener.onMessage(msg, id);
	}
}
