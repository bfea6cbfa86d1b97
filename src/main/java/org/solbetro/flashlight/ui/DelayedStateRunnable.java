package org.solbetro.flashlight.ui;

import com.devuni.helper.ExitHelper;

final class DelayedStateRunnable implements Runnable {
    final boolean showAd;
    final OverlayHost owner;
    final int targetState;

    DelayedStateRunnable(OverlayHost ownerHost, int state, boolean showAd) {
        this.owner = ownerHost;
        this.targetState = state;
        this.showAd = showAd;
    }

    @Override
    public final void run() {
        // Acts only while sessionId still equals the value it was scheduled with, then clears the
        // last open time and, if the app was recently open, finishes.
        if (this.targetState == OverlayHost.sessionId) {
            OverlayHost.resetLastOpenTime();
            if (OverlayHost.isRecentlyOpenPublic(false)) {
                if (this.showAd) {
                    ExitHelper.show(this.owner.getContext());
                }
                OverlayHost.finishCurrentInstance();
            }
        }
    }
}
