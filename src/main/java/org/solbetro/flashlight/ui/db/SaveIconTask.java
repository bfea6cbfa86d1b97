/*
 * Runnable that writes a drawable's bitmap as an entry's icon file via saveIconBitmap; refreshIcon
 * uses it when the save should not block the caller.
 */
package org.solbetro.flashlight.ui.db;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

final class SaveIconTask implements Runnable {
	final DataEntry entry;
	final Context context;
	final BitmapDrawable drawable;
	
	SaveIconTask(DataEntry entry, Context context, BitmapDrawable drawable) {
		this.entry = entry;
		this.context = context;
		this.drawable = drawable;
	}
	
	@Override
	public final void run() {
		entry.saveIconBitmap(context, drawable);
	}
	
}
