/*
 * Runnable started by ViewDatabase.syncWithInstalled when no full scan is due. It reads the saved
 * list of packages to check and hands it to the database's message handler.
 */
package org.solbetro.flashlight.ui.db;

import android.os.Message;

import org.solbetro.flashlight.ui.OverlayHost;

import java.util.ArrayList;

final class ReadCheckListTask implements Runnable {

	final ViewDatabase database;
	final OverlayHost host;

	ReadCheckListTask(ViewDatabase database, OverlayHost host) {
		this.database = database;
		this.host = host;
	}
	
	@Override
	public final void run() {
		// Packages recorded by addPackageToCheck are replayed through onMessage, and then the
		// file is deleted.
		ArrayList list = ViewDatabase.loadPackageCheckList(host.getContext());
		if (list != null && list.size() != 0) {
			// Set before sending, so isSyncing reports true until onMessage clears it; an empty or
			// missing list leaves the flag untouched.
			database.syncing = true;
			Message m = Message.obtain();
			m.obj = new Object[] { host, list };
			database.messageHandler.sendMessage(m);
			host.getContext().deleteFile("views_db_check");
		}
	}
	
}
