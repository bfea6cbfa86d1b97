/*
 * Hides a button by fading it out while keeping it reachable by focus. After hide, it stays or
 * reappears at full opacity while it holds focus and fades out once focus leaves. idle records
 * whether the button is meant to be shown, and hiddenByFocus whether it is shown only because of
 * focus.
 */
package org.solbetro.flashlight.ui.buttons;

import android.content.Context;
import android.view.animation.AlphaAnimation;

import com.devuni.misc.buttons.BaseButton;

public class FadingButton extends BaseButton
{
    private boolean hiddenByFocus;
    private boolean idle = true;

    public FadingButton(Context context, boolean waitForFocus) {
        super(context, waitForFocus);
    }

    /**
     * With zero duration, a fade-in drops any running or filled fade-out at once instead of
     * animating.
     */
    private void fadeTo(boolean showing, int duration) {
        hiddenByFocus = showing;
        AlphaAnimation o;
        if(showing) {
            if(duration <= 0) {
                clearAnimation();
                invalidate();
                return;
            }
            o = new AlphaAnimation(0, 1);
        } else {
            o = new AlphaAnimation(1, 0);
            o.setFillAfter(true);
        }
        if(duration > 0) o.setDuration(duration);
        startAnimation(o);
    }

    @Override
    protected void onFocusStateChanged(boolean focused) {
        if(!idle) {
            if(focused) {
                if(!hiddenByFocus) fadeTo(true, 0);
            } else if(hiddenByFocus) fadeTo(false, 800);
        }
    }

    public final boolean isDisplayed() {
        return idle || hiddenByFocus;
    }

    public final void show() {
        if(!idle) {
            idle = true;
            fadeTo(true, 200);
        }
    }

    public final void hide() {
        if(idle) {
            idle = false;
            // A focused button stays visible now and fades only when focus leaves.
            if(isFocused()) hiddenByFocus = true;
            else fadeTo(false, 200);
        }
    }
}
