/*
 * Started from CompatBase.fadeWithCallback, it fades the view's alpha from 0 to 1 when showing or
 * from 1 to 0 when hiding over 250 ms and reports the end through FadeListener.
 */
package org.solbetro.flashlight.compat;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class FadeRunnable implements Runnable {

    final CompatBase owner;
    final View view;
    final boolean show;
    final Runnable endAction;

    FadeRunnable(CompatBase owner, View view, boolean show, Runnable endAction) {
        this.owner = owner;
        this.view = view;
        this.show = show;
        this.endAction = endAction;
    }

    @Override
    public final void run() {
        // Set VISIBLE even for a hide; fill-after then keeps alpha at 0, and that alone hides the
        // view.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        anim.setDuration(250);
        anim.setFillAfter(true);
        anim.setAnimationListener(new FadeListener(this));
        view.startAnimation(anim);
    }
}
