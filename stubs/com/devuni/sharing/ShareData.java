// Stand-in for the maker's com.devuni.sharing.ShareData library class, written from this app's calls.
package com.devuni.sharing;

/**
 * A package to share or open in the store: the app itself (package, key, secret) or a plugin light
 * to share (type, package, tag, suffix). Only the package is kept, since store links are all the
 * stand-in ShareManager makes.
 */
public class ShareData
{
	public final String	pack;

	public ShareData(String pack, String key, String secret)
	{
		this.pack = pack;
	}

	public ShareData(int type, String pack, String tag, String suffix)
	{
		this.pack = pack;
	}
}
