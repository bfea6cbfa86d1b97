/*
 * Runnable that deletes one entry's cached icon file from app-private storage, letting removeIcon
 * work off the caller's thread.
 */
package org.solbetro.flashlight.ui.db;

import android.content.Context;

final class DeleteIconTask implements Runnable {
	final DataEntry entry;
	final Context context;

	DeleteIconTask(DataEntry entry, Context context) {
		this.entry = entry;
		this.context = context;
	}

	@Override
	public final void run() {
		context.deleteFile(entry.iconFileName());
	}

}
