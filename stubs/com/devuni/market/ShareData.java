// Stand-in for the maker's com.devuni.market.ShareData library class, written from this app's calls.
package com.devuni.market;

/**
 * A store entry: the package and, where known, its ids in the store app and on the store's web site.
 */
public class ShareData
{
	public final String	pack;
	public final String	marketId;
	public final String	marketWebId;

	public ShareData(String pack, String marketId, String marketWebId)
	{
		this.pack = pack;
		this.marketId = marketId;
		this.marketWebId = marketWebId;
	}
}
