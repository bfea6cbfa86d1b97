/*
 * A FadingButton that draws its settings icon by hand: onDraw works out the tint from the pressed,
 * focused and highlighted states every time, then centres the icon at its own size. The state
 * callbacks only record the highlight and invalidate, so every drawing decision is made in onDraw.
 */
package org.solbetro.flashlight.ui.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;

import org.solbetro.flashlight.R;

/**
 * The menu button each view shows at its top end before API 21. It fades with the other controls
 * and stays highlighted while the settings panel is open.
 */
public class FloatingButton extends FadingButton
{
    private final Drawable icon;
    private final int size;
    private boolean highlighted;

    public FloatingButton(Context context, DisplayHelper dh) {
        super(context, true);
        icon = dh.getDrawable(R.drawable.but_settings);
        // A 48 dp square; the icon is not scaled to it but centred at its intrinsic size.
        size = dh.scale(48);
        AccessibilityHelper.setContentDescription(this, R.string.set, new Object[0]);
    }

    @Override
    public final int getButtonWidth() {
        return size;
    }

    @Override
    public final int getButtonHeight() {
        return size;
    }

    @Override
    protected final void onFocusStateChanged(boolean focused) {
        // Calls the base first, unlike the pressed callback, then redraws so onDraw picks the new
        // tint.
        super.onFocusStateChanged(focused);
        invalidate();
    }

    @Override
    protected final void onPressedStateChanged(boolean pressed) {
        invalidate();
    }

    @Override
    protected final void onHighlightChanged(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pressed, focused or open: the same amber tint the other panel buttons use when pressed.
        if (isPressed() || isFocused() || highlighted) {
            icon.setColorFilter(0xEEE6BE60, PorterDuff.Mode.MULTIPLY);
        } else {
            icon.clearColorFilter();
        }
        // Example: a 96-pixel button and a 48-pixel icon give left 24; an icon larger than the
        // button gets a negative offset and overhangs both sides evenly.
        int left = (getWidth() - icon.getIntrinsicWidth()) / 2;
        int top = (getHeight() - icon.getIntrinsicHeight()) / 2;
        icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
        icon.draw(canvas);
    }
}
