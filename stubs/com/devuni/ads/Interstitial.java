// Stand-in for the maker's com.devuni.ads.Interstitial library interface, written from this app's calls.
package com.devuni.ads;

/**
 * A full-screen ad shown between two views, only while isEnabled() answers true.
 */
public interface Interstitial
{
	boolean isEnabled();

	boolean isLoaded();

	void load();

	void show();
}
