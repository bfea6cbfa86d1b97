/*
 * Background job that loads an icon for every entry of a MoreAppsMode and posts a
 * package-to-bitmap map to its handler as message 0, which becomes state 4. Entries with no icon
 * are left out of the map.
 */
package org.solbetro.flashlight.brightness;

import android.graphics.Bitmap;
import android.os.Message;

import com.devuni.moreapps.MAEntry;
import com.devuni.moreapps.MoreAppsClient;

import java.util.ArrayList;
import java.util.HashMap;

final class BitmapLoadTask implements Runnable {
	
	final MoreAppsMode owner;
	final MoreAppsClient client;
	
	BitmapLoadTask (MoreAppsMode parent, MoreAppsClient client) {
		super();
		owner = parent;
		this.client = client;
	}

	@Override
	public final void run () {
		HashMap map = new HashMap<String, Bitmap>(owner.entries.size());
		String pkg;
		Bitmap bitmap;
		
		for (MAEntry e : (ArrayList<MAEntry>)owner.entries) {
			// Once release has cleared the owner's client, the task stops without posting
			// anything.
			if (owner.client == null)
				return;
			else {
				pkg = e.pack;
				bitmap = client.loadIcon(pkg);
				if (bitmap != null)
					map.put(pkg, bitmap);
			}
		}
		
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = map;
		owner.handler.sendMessage(msg);
	}
	
}
