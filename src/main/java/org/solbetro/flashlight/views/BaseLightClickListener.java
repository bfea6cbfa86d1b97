/*
 * Wraps a BaseLight as a View.OnClickListener so that any view can drive it; the clicked view
 * itself is ignored.
 */
package org.solbetro.flashlight.views;

import android.view.View;

/**
 * Forwards every click to the light's stepTimer.
 */
final class BaseLightClickListener implements View.OnClickListener
{
    final BaseLight light;
    BaseLightClickListener (BaseLight light)
    {
        this.light = light;
    }
    
    @Override
    public final void onClick(View view)
    {
        light.stepTimer();
    }
}
