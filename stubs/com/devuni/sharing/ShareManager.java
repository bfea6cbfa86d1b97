// Stand-in for the maker's com.devuni.sharing.ShareManager library class, written from this app's calls.
package com.devuni.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links for the app and its plugins. A link goes out as a plain ACTION_VIEW of the store
 * app's page, or of the store's web page where no store app takes it.
 */
public class ShareManager
{
	private static final String	MARKET	= "market://details?id=";
	private static final String	WEB		= "https://play.google.com/store/apps/details?id=";

	private final ShareData		app;

	public ShareManager(ShareData app)
	{
		this.app = app;
	}

	/**
	 * Opens the store page of the given plugin, so it can be installed.
	 */
	public void share(Context context, ShareData plugin)
	{
		openStore(context, plugin.pack, plugin.pack);
	}

	/**
	 * Opens the store page of the app itself.
	 */
	public void open(Context context)
	{
		openStore(context, app.pack, app.pack);
	}

	/**
	 * Opens the store page of an entry; its store ids win over the package name where set.
	 */
	public void open(Context context, com.devuni.market.ShareData entry)
	{
		String id = entry.marketId != null ? entry.marketId : entry.pack;
		openStore(context, id, entry.marketWebId != null ? entry.marketWebId : id);
	}

	/**
	 * The link that shares the app: its store web page.
	 */
	public String getShareLink()
	{
		return WEB + app.pack;
	}

	/**
	 * The link that shares a plugin light: its store web page.
	 */
	public String format(ShareData plugin)
	{
		return WEB + plugin.pack;
	}

	private static void openStore(Context context, String id, String webId)
	{
		if (!start(context, Uri.parse(MARKET + id)))
			start(context, Uri.parse(WEB + webId));
	}

	private static boolean start(Context context, Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
			return true;
		}
		catch (RuntimeException e)
		{
			// No app takes the link.
			return false;
		}
	}
}
