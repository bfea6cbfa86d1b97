// Stand-in for the maker's com.devuni.ads.ProviderKey library class, written from this app's calls.
package com.devuni.ads;

/**
 * One ad network and the app's key for it. The stand-ins load no ads, so nothing is kept.
 */
public class ProviderKey
{
	public ProviderKey(int provider, String key)
	{
	}
}
