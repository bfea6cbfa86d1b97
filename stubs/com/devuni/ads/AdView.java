// Stand-in for the maker's com.devuni.ads.AdView library class, written from this app's calls.
package com.devuni.ads;

import android.content.Context;
import android.view.View;

/**
 * The banner. The stand-in loads nothing and stays GONE, so it takes no room in the layout.
 */
public class AdView extends View
{
	public AdView(Context context, ProviderKey[] keys)
	{
		super(context);
		setVisibility(GONE);
	}

	public void load()
	{
	}

	public void setPosition(int position)
	{
	}

	public void resume()
	{
	}

	public void pause()
	{
	}

	public void stop()
	{
	}

	public void destroy()
	{
	}
}
