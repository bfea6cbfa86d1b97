/*
 * Background scan that asks the client which entry packages are installed and posts the result to
 * MoreAppsMode's handler as message 1. The map holds only installed packages, each mapped to TRUE,
 * so an absent key means not installed.
 */
package org.solbetro.flashlight.brightness;

import android.os.Message;

import com.devuni.moreapps.MAEntry;
import com.devuni.moreapps.MoreAppsClient;

import java.util.ArrayList;
import java.util.HashMap;

final class PackageCheckTask implements Runnable {

	final MoreAppsMode owner;
	final ArrayList entries;
	final MoreAppsClient client;
	
	PackageCheckTask (MoreAppsMode parent, ArrayList entries, MoreAppsClient client) {
		super();
		owner = parent;
		this.entries = entries;
		this.client = client;
	}
	
	@Override
	public final void run () {
		HashMap map = new HashMap();
		String pkg;
		
		for (MAEntry e : (ArrayList<MAEntry>)entries) {
			pkg = e.pack;
			if (client.isInstalled(pkg))
				map.put(pkg, Boolean.TRUE);
		}
		
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = map;
		owner.handler.sendMessage(msg);
	}
	
}
