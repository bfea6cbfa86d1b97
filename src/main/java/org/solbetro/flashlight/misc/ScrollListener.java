/*
 * Receives the new vertical scroll offset from LockableScrollView.
 */
package org.solbetro.flashlight.misc;

public interface ScrollListener
	{
	void onScrolled(int y);
	}
