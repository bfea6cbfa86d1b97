// Stand-in for the maker's com.devuni.helper.MessageListener library interface, written from this app's calls.
package com.devuni.helper;

import android.os.Message;

/**
 * Receives the messages of a TimerHandler on the handler's thread.
 */
public interface MessageListener
{
	/**
	 * @param msg the message the handler was sent
	 * @param id the id the TimerHandler was made with (0 when it was made without one)
	 */
	void onMessage(Message msg, int id);
}
