// Stand-in for the maker's com.devuni.ads.AdListener library interface, written from this app's calls.
package com.devuni.ads;

/**
 * Callbacks of an interstitial. The stand-in InterstitialAd never loads, so none of them is called.
 */
public interface AdListener
{
	void onAdLoaded();

	void onAdFailed();

	void onAdShown();

	void onAdOpened();

	void onAdClosed();
}
