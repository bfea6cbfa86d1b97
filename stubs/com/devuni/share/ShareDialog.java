// Stand-in for the maker's com.devuni.share.ShareDialog library class, written from this app's calls.
package com.devuni.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Sharing the app's link. The stand-in has no dialog of its own and no per-network channels: it
 * hands the title and link to the system's ACTION_SEND chooser.
 */
public final class ShareDialog
{
	/**
	 * Always returns null, since the chooser is the system's and needs no dismissing.
	 */
	public static AlertDialog create(Context context, int[] channels, String title, String link, String tags, Drawable icon, String chooserTitle)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, link);
		Intent chooser = Intent.createChooser(send, chooserTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(chooser);
		}
		catch (RuntimeException e)
		{
			// Nothing can share text.
		}
		return null;
	}
}
