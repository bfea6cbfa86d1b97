/*
 * Base view that fades in and out over 900 ms, with shown holding the target state. fadeIn reports
 * onFadeStateChanged(true) at once and makes the view visible. fadeOut reports false only after
 * its animation ends, through FadeOutListener and FadeHideTask.
 */
package org.solbetro.flashlight.views.widgets;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

public abstract class FadeView extends View {
    private boolean shown;

    public FadeView(Context context, boolean initiallyShown) {
        super(context);
        shown = initiallyShown;
        if (!shown) {
            setVisibility(View.INVISIBLE);
        }
    }

    public void fadeIn() {
        if (!shown) {
            shown = true;
            AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
            anim.setDuration(900L);
            onFadeStateChanged(true);
            startAnimation(anim);
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        }
    }

    public void fadeOut() {
        if (shown) {
            shown = false;
            AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
            anim.setDuration(900L);
            // fillAfter holds alpha 0 until FadeHideTask sets the view invisible.
            anim.setFillAfter(true);
            anim.setAnimationListener(new FadeOutListener(this));
            startAnimation(anim);
        }
    }

    protected void onFadeStateChanged(boolean visible) {
    }

    protected final boolean isFadedIn() {
        return shown;
    }

    /**
     * Changes the flag without any animation or onFadeStateChanged call.
     */
    protected final void setShown(boolean shown) {
        this.shown = shown;
    }
}
