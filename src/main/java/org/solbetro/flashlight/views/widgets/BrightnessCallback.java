/*
 * Listener for brightness changes: set and previewed levels, hold state, reset and enabled state.
 */
package org.solbetro.flashlight.views.widgets;

public interface BrightnessCallback {
    void onLevelChanged(float level);

    void onLevelPreview(float level);

    void onHoldChanged(boolean held);

    void onReset();

    void onEnabledChanged(boolean enabled);
}
