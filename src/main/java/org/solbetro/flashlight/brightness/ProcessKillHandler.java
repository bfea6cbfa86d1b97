/*
 * Kills the current process on any message unless OverlayHost.created has become true by delivery
 * time.
 */
package org.solbetro.flashlight.brightness;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import org.solbetro.flashlight.ui.OverlayHost;

final class ProcessKillHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        if (!OverlayHost.created)
            Process.killProcess(Process.myPid());
    }
}
