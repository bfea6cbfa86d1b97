/*
 * Runnable that runs ViewDatabase.scanInstalled on a background thread; syncWithInstalled starts
 * it when a full resync of installed packages is due.
 */
package org.solbetro.flashlight.ui.db;

import org.solbetro.flashlight.ui.OverlayHost;

final class ScanInstalledTask implements Runnable {
	final ViewDatabase database;
	final OverlayHost host;

	ScanInstalledTask(ViewDatabase database, OverlayHost host) {
		this.database = database;
		this.host = host;
	}
	
	@Override
	public final void run() {
		ViewDatabase.scanInstalled(database, host);
	}
	
}
