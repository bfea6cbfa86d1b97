/*
 * Constant state that builds PatternDrawable instances: with colours from setState it passes mode,
 * colours, stop count and dither; before setState, or with null colours, it uses the mode-only
 * constructor.
 */
package org.solbetro.flashlight.misc;

import android.graphics.drawable.Drawable;

final class PatternDrawableState extends Drawable.ConstantState
    {
    private int stopCount;
    private int[] colors;
    private final int mode;
    private boolean dither;

    public PatternDrawableState(final int num)
        {
        mode = num;
        }

    public void setState(final int[] colors, final int stops, final boolean dither)
        {
        stopCount = stops;
        // The array reference is kept, not copied.
        this.colors = colors;
        this.dither = dither;
        }

    @Override
    public int getChangingConfigurations()
        {
        return 0;
        }

    @Override
    public Drawable newDrawable()
        {
        return colors != null ? new PatternDrawable(mode, colors, stopCount, dither) : new PatternDrawable(mode);
        }
    }
