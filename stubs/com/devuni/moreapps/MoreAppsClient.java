// Stand-in for the maker's com.devuni.moreapps.MoreAppsClient library class, written from this app's calls.
package com.devuni.moreapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Client of the maker's catalogue server. The stand-in contacts no server: a load finishes at once
 * with no entries, and a load listener hears of that as soon as it is set, so the panel shows its
 * empty state.
 */
public class MoreAppsClient
{
	private final Context			context;
	private final ArrayList			entries	= new ArrayList();
	private boolean					loaded;
	private MoreAppsLoadListener	loadListener;

	public MoreAppsClient(Context context, int siteId, String model, String url, Comparator comparator)
	{
		this.context = context.getApplicationContext();
	}

	public void setActionListener(MoreAppsActionListener listener)
	{
	}

	/**
	 * A finished load is reported to the new listener right away.
	 */
	public void setLoadListener(MoreAppsLoadListener listener)
	{
		loadListener = listener;
		if (loaded && listener != null)
			listener.onLoaded(this, entries);
	}

	/**
	 * The stand-in sends no request, so the parameters are not kept.
	 */
	public void addParam(String name, String value)
	{
	}

	public void load()
	{
		loaded = true;
		if (loadListener != null)
			loadListener.onLoaded(this, entries);
	}

	public void stop()
	{
	}

	public void pause()
	{
	}

	/**
	 * There are no icons to fetch.
	 */
	public Bitmap loadIcon(String pack)
	{
		return null;
	}

	public boolean isInstalled(String pack)
	{
		try
		{
			context.getPackageManager().getPackageInfo(pack, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
