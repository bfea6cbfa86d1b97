package org.solbetro.flashlight.views;

import android.view.View;
import android.view.View.OnClickListener;

import com.devuni.helper.TimerHandler;

final class StrobeClickListener implements OnClickListener {
	final Strobe strobe;
	
	StrobeClickListener(Strobe strobe) {
		this.strobe = strobe;
	}
	
	@Override
	public final void onClick(View view) {
		// Off then on restarts the screen timeout; the system bars come back until message 0
		// re-applies immersive mode.
		strobe.setTimeoutEnabled(false);
		strobe.setTimeoutEnabled(true);
		strobe.getScreenController().cancelAutoHide();
		strobe.cancelImmersiveMessage();
		if (strobe.immersiveHandler == null) {
			strobe.immersiveHandler = new TimerHandler(strobe);
		} else {
			strobe.cancelImmersiveMessage();
		}
		// Message 0 fires after 3000 ms (3 s); any pending one was cancelled above.
		strobe.immersiveHandler.sendEmptyMessageDelayed(0, 3000L);
	}
}
