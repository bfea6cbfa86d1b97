// Stand-in for the maker's com.devuni.moreapps.MoreAppsLoadListener library interface, written from this app's calls.
package com.devuni.moreapps;

import java.util.ArrayList;

/**
 * How a catalogue load goes: started, loaded with its entries, or failed with a code.
 */
public interface MoreAppsLoadListener
{
	void onLoadStarted(MoreAppsClient client);

	void onLoaded(MoreAppsClient client, ArrayList entries);

	void onLoadError(int code, Exception e);

	void onLoadFailed(int code, Exception e);
}
