/*
 * Re-applies hide-navigation to its view and, while the ScreenController still has a uiView, posts
 * the controller's hideRunnable again 4000 ms later, repeating until cancelAutoHide clears uiView.
 */
package org.solbetro.flashlight.brightness;

import android.view.View;

final class HideUiTask implements Runnable {

    final ScreenController owner;
    final View view;

    HideUiTask(ScreenController owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        if (owner.uiView != null) {
            ScreenController.invokeUiVisibility(view, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            owner.uiView.postDelayed(owner.hideRunnable, 4000);
        }
    }
}
