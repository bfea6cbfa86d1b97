/*
 * A FadingButton whose size is a square of the bar height and whose background is the settings
 * icon wrapped by CompatBase in a ripple. The highlight tints that same icon instance, so setting
 * its colour filter and invalidating is enough to recolour the background.
 */
package org.solbetro.flashlight.ui.buttons;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.compat.CompatBase;

/**
 * The settings button in the top bar from API 21: a square as tall as the bar with the settings
 * icon in a round ripple. It fades with the other controls; while the settings panel is open it
 * stays highlighted.
 */
public class ActionButton extends FadingButton
{
    private final Drawable icon;
    private final int size;

    public ActionButton(Context context, DisplayHelper dh, CompatBase compat, int height) {
        super(context, true);
        // Without a bar height from the theme, the usual 56 units are used.
        size = height > 0 ? height : dh.scale(56);
        icon = dh.getDrawable(R.drawable.but_settings);
        DisplayHelper.setBackground(this, compat.wrapRippleInset(icon, icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), size, size));
        AccessibilityHelper.setContentDescription(this, R.string.set, new Object[0]);
    }

    @Override
    public final int getButtonWidth() {
        // Width and height both return size, so the button stays square.
        return size;
    }

    @Override
    public final int getButtonHeight() {
        return size;
    }

    @Override
    protected final void onHighlightChanged(boolean highlighted) {
        // The same amber tint the other panel buttons use when pressed.
        if (highlighted) {
            // MULTIPLY with a mostly opaque amber tints the icon's light parts and keeps its dark
            // parts dark.
            icon.setColorFilter(0xEEE6BE60, PorterDuff.Mode.MULTIPLY);
        } else {
            // Clearing the filter gives back the icon's own colours.
            icon.clearColorFilter();
        }
        invalidate();
    }
}
