// Stand-in for the maker's com.devuni.moreapps.MoreAppsActionListener library interface, written from this app's calls.
package com.devuni.moreapps;

/**
 * Actions the catalogue server may ask for. The stand-in client never asks.
 */
public interface MoreAppsActionListener
{
	void onTutorialRequested();

	void onLikeRequested();

	void onBuyRequested();
}
