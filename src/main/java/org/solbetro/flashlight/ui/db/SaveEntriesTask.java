/*
 * Runnable that writes a given entry list through ViewDatabase.saveEntries, which is synchronized,
 * so concurrent saves from several threads write one at a time.
 */
package org.solbetro.flashlight.ui.db;

import android.content.Context;

import java.util.ArrayList;

final class SaveEntriesTask implements Runnable {
	final ViewDatabase owner;
	final Context context;
	final ArrayList list;
	
	SaveEntriesTask(ViewDatabase owner, Context context, ArrayList list) {
		this.owner = owner;
		this.context = context;
		this.list = list;
	}
	
	@Override
	public final void run() {
		owner.saveEntries(context, list);
	}
	
}
