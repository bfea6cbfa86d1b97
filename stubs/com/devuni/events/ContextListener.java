// Stand-in for the maker's com.devuni.events.ContextListener library interface, written from this app's calls.
package com.devuni.events;

import android.content.Context;

/**
 * Told when a context is ready for the listener to use.
 */
public interface ContextListener
{
	void onContextReady(Context context);
}
