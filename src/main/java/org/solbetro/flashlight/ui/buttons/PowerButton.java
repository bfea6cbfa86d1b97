/*
 * Draws a square custom button whose width and height both equal the given size, and paints all of
 * it in onDraw from that one number. State callbacks from the base class only record what onDraw
 * needs and call invalidate, so the next frame picks the ring colour from press, focus and
 * highlight, and the sign colour from the activated state. One Paint and one RectF are reused on
 * every draw, so each draw step sets the style, width and colour it needs before it draws.
 */
package org.solbetro.flashlight.ui.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;
import com.devuni.misc.buttons.BaseButton;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.StyleApplier;

/**
 * The round power button of the lights: a disc with the power sign and an optional label under
 * it. The sign lights up while the light is on (setActive), and the ring turns amber while the
 * button is pressed, focused or checked.
 */
public class PowerButton extends BaseButton implements StyleApplier
{
    /**
     * Side length in pixels; every stroke width, radius, offset and text size below is a fraction
     * of it.
     */
    private final int size;
    private final String label;
    private final Paint paint;
    private final RectF arc;
    /**
     * Last value passed to onHighlightChanged; onDraw reads it to choose the ring colour.
     */
    private boolean checked;

    public PowerButton(Context context, DisplayHelper dh, int size, String label, boolean waitForFocus) {
        super(context, waitForFocus);
        this.size = size;
        this.label = label;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        arc = new RectF();
        AccessibilityHelper.setContentDescription(this, R.string.b_power, new Object[0]);
    }

    @Override
    public final void apply(DisplayHelper dh, boolean twoRows) {
        // The button keeps its size in both arrangements.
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
    protected final void onPressedStateChanged(boolean pressed) {
        invalidate();
    }

    @Override
    protected final void onFocusStateChanged(boolean focused) {
        invalidate();
    }

    @Override
    protected final void onHighlightChanged(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = size / 2.0F;
        // Ring width scales with the size but never drops below one pixel: a 120 px button gives 3
        // px, and a 30 px one gives 0.75, raised to 1.
        float stroke = Math.max(1.0F, size / 40.0F);
        // The radius is pulled in by the stroke width so the ring stays inside the view; for size
        // 120 the centre is 60 and the radius 57.
        float radius = center - stroke;
        boolean on = isActivated();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF262626);
        canvas.drawCircle(center, center, radius, paint);

        // The same circle is drawn again, now as a stroke, to lay the ring over the filled disc.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(isPressed() || isFocused() || checked ? 0xFFE6BE60 : 0xFF505050);
        canvas.drawCircle(center, center, radius, paint);

        // The power sign: an open circle with a bar through its gap at the top.
        int signColor = on ? 0xFFFFFFFF : 0xFF8A8A8A;
        float signRadius = size * 0.2F;
        paint.setStrokeWidth(size / 18.0F);
        paint.setColor(signColor);
        // With a label the sign is raised by 6 percent of the size to make room for the text; for
        // size 120 it sits at y 52.8 instead of 60.
        float signY = label != null ? center - size * 0.06F : center;
        arc.set(center - signRadius, signY - signRadius, center + signRadius, signY + signRadius);
        // Starting at -60 degrees and sweeping 300 leaves a 60 degree gap centred on the top (-90
        // degrees), which is where the bar goes.
        canvas.drawArc(arc, -60.0F, 300.0F, false, paint);
        // The bar runs from 1.25 radii above the sign centre down to 0.2 radii above it; the style
        // is still STROKE, so it uses the sign stroke width.
        canvas.drawLine(center, signY - signRadius * 1.25F, center, signY - signRadius * 0.2F, paint);

        if (label != null) {
            // The style must be switched back to FILL because the sign left it at STROKE; the sign
            // colour carries over to the label.
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size / 12.0F);
            canvas.drawText(label, center, signY + signRadius + size * 0.14F, paint);
        }
    }
}
