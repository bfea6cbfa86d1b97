package org.solbetro.flashlight.views.widgets;

import android.graphics.drawable.Drawable;

/**
 * Renders on its own thread. The result is kept only if its height still matches the latest
 * request, so stale renders are dropped. pendingRenders drops either way.
 */
final class TintRenderTask implements Runnable {
    final TintCache owner;
    final int width;
    final int height;
    final boolean highlighted;

    TintRenderTask(TintCache owner, int width, int height, boolean highlighted) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.highlighted = highlighted;
    }

    @Override
    public final void run() {
        Drawable drawable = owner.renderDrawable(width, height, highlighted);
        // Under the owner's lock, which draw holds while it requests a render.
        synchronized (owner) {
            if (owner.pendingHeight == height) {
                owner.cachedDrawable = drawable;
            }
            owner.pendingRenders--;
        }
    }
}
