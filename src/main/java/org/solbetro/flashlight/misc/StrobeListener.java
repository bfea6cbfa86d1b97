/*
 * Receives each record's state value and the end or abort of a strobe.
 */
package org.solbetro.flashlight.misc;

public interface StrobeListener
	{
	void onStateChanged(int newState);
	void onFinished();
	}
