// Stand-in for the maker's com.devuni.ads.InterstitialAd library class, written from this app's calls.
package com.devuni.ads;

import android.content.Context;

/**
 * The stand-in is never enabled and never ready, so the view changes never wait for an ad.
 */
public class InterstitialAd implements Interstitial
{
	public InterstitialAd(Context context, ProviderKey[] keys, AdListener listener)
	{
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public boolean isLoaded()
	{
		return false;
	}

	public boolean isReady()
	{
		return false;
	}

	@Override
	public void load()
	{
	}

	@Override
	public void show()
	{
	}

	public void release()
	{
	}
}
