/*
 * Builds a square button whose background is a two-level icon, wrapped by the compat layer to the
 * button size, and switches that icon's level when the expanded flag changes. Callers flip
 * setExpanded as the light-source list opens and closes, and call flash to draw attention to the
 * button; fading in and out comes from FadingButton.
 */
package org.solbetro.flashlight.ui.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.animation.AlphaAnimation;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.compat.CompatBase;

/**
 * The light-sources button of the main screen. It fades with the other controls, and shows its
 * active look while the light-source list is expanded over the current light.
 */
public class TorchButton extends FadingButton
{
    private final LevelListDrawable icon;
    private final int size;
    /**
     * Mirrors the level set on icon; setExpanded is the only writer, so the two stay in step.
     */
    private boolean expanded;

    public TorchButton(Context context, DisplayHelper dh, CompatBase compat, int height) {
        super(context, true);
        // Before API 21 there is no bar to match, so the button has its own size.
        size = height > 0 ? height : dh.scale(48);
        Drawable normal = dh.getDrawable(R.drawable.but_white);
        icon = new LevelListDrawable();
        icon.addLevel(0, 0, normal);
        icon.addLevel(1, 1, dh.getDrawable(R.drawable.but_white_active));
        // compat.wrapRippleInset gets the normal icon's intrinsic size and the button size; icon
        // keeps the level list, so setExpanded can change its level later.
        DisplayHelper.setBackground(this, compat.wrapRippleInset(icon, normal.getIntrinsicWidth(), normal.getIntrinsicHeight(), size, size));
        AccessibilityHelper.setContentDescription(this, R.string.ls_n, new Object[0]);
    }

    @Override
    public final int getButtonWidth() {
        return size;
    }

    @Override
    public final int getButtonHeight() {
        return size;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Level 1 selects but_white_active and level 0 selects but_white, matching the levels
        // added in the constructor.
        icon.setLevel(expanded ? 1 : 0);
        invalidate();
    }

    /**
     * Draws the eye to the button: a faded-out button fades back in, a shown one blinks once.
     */
    public final void flash() {
        if (!isDisplayed()) {
            show();
        } else {
            // The blink runs from 30 percent alpha back to full over 400 ms; startAnimation
            // replaces any animation already running on the view.
            AlphaAnimation blink = new AlphaAnimation(0.3F, 1.0F);
            blink.setDuration(400);
            startAnimation(blink);
        }
    }
}
