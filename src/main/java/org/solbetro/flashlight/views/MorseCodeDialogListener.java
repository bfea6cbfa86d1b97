/*
 * Dialog button handler that keeps a MorseCode reference but ignores every click, whichever button
 * was pressed.
 */
package org.solbetro.flashlight.views;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class MorseCodeDialogListener implements OnClickListener {
	final MorseCode code;
	
	MorseCodeDialogListener(MorseCode code) {
		this.code = code;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
