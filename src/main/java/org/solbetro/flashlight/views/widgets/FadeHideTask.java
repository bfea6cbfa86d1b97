package org.solbetro.flashlight.views.widgets;

import android.view.View;

/**
 * Finishes a fade-out: the view becomes invisible first, then hears onFadeStateChanged(false).
 * A fadeIn since the fade-out ended keeps the view shown.
 */
final class FadeHideTask implements Runnable {
    final FadeOutListener listener;

    FadeHideTask(FadeOutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (!listener.view.isFadedIn()) {
            listener.view.setVisibility(View.INVISIBLE);
            listener.view.onFadeStateChanged(false);
        }
    }
}
