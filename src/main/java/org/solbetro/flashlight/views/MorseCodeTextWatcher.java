/*
 * Text watcher that passes each finished edit to MorseCode.onTextEdited; the before and during
 * callbacks do nothing.
 */
package org.solbetro.flashlight.views;

import android.text.Editable;
import android.text.TextWatcher;

final class MorseCodeTextWatcher implements TextWatcher {
	final MorseCode code;
	
	MorseCodeTextWatcher(MorseCode code) {
		this.code = code;
	}
	
	@Override
	public final void afterTextChanged(Editable editable) {
		// The Editable holds the full text after the change, not just the inserted part.
		MorseCode.onTextEdited(code, editable);
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
	
	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
}
