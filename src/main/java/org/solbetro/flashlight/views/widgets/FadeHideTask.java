package org.solbetro.flashlight.views.widgets;

import android.view.View;

/**
 * Finishes a fade-out: the view becomes invisible first, then hears onFadeStateChanged(false).
 */
final class FadeHideTask implements Runnable {
    final FadeOutListener listener;

    FadeHideTask(FadeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.view.setVisibility(View.INVISIBLE);
        listener.view.onFadeStateChanged(false);
    }
}
