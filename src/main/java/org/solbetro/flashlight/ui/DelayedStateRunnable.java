package org.solbetro.flashlight.ui;

import com.devuni.helper.VibrationHelper;

final class DelayedStateRunnable implements Runnable {
    final boolean vibrate;
    final OverlayHost owner;
    final int targetState;

    DelayedStateRunnable(OverlayHost ownerHost, int state, boolean vibrate) {
        this.owner = ownerHost;
        this.targetState = state;
        this.vibrate = vibrate;
    }

    @Override
    public final void run() {
        // Acts only while sessionId still equals the value it was scheduled with, then clears the
        // last open time and, if the app was recently open, finishes.
        if (this.targetState == OverlayHost.sessionId) {
            OverlayHost.resetLastOpenTime();
            if (OverlayHost.isRecentlyOpenPublic(false)) {
                if (this.vibrate) {
                    VibrationHelper.vibrate(this.owner.getContext());
                }
                OverlayHost.finishCurrentInstance();
            }
        }
    }
}
