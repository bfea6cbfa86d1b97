/*
 * Fills its bounds with one Paint whose shader or colour is rebuilt in onBoundsChange from the
 * stored colours, so draw only has to paint the rectangle. The ConstantState is made from the mode
 * and, when colours are given, also records them with the stop count and dither.
 */
package org.solbetro.flashlight.misc;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Paints the first stopCount colors as an even linear gradient, top to bottom in mode 0 and left to
 * right otherwise; a single stop paints a plain color. Built from the mode alone it paints nothing.
 */
public final class PatternDrawable extends Drawable
	{
	private final PatternDrawableState state;
	private final Paint paint = new Paint();
	private final int mode;
	private int[] colors;
	private int stopCount;

	public PatternDrawable(final int mode)
		{
		this.mode = mode;
		state = new PatternDrawableState(mode);
		}

	public PatternDrawable(final int mode, final int[] colors, final int stopCount, final boolean dither)
		{
		this(mode);
		this.colors = colors;
		// Capping at colors.length keeps the arraycopy in onBoundsChange inside the array; e.g.
		// stopCount 5 with two colours becomes 2.
		this.stopCount = Math.min(stopCount, colors.length);
		paint.setDither(dither);
		state.setState(colors, stopCount, dither);
		}

	@Override
	protected void onBoundsChange(final Rect bounds)
		{
		super.onBoundsChange(bounds);
		// The gradient depends on the bounds, so it is built here rather than in the constructor;
		// with no stops the paint stays as it is and draw skips the fill.
		if (stopCount > 1)
			{
			final int[] stops = new int[stopCount];
			System.arraycopy(colors, 0, stops, 0, stopCount);
			// Mode 0 ends the line at the bottom-left, a vertical gradient; any other mode ends it
			// at the top-right, a horizontal one. E.g. bounds 0,0,100,50 in mode 0 run from (0,0)
			// to (0,50).
			final int x1 = mode == 0 ? bounds.left : bounds.right;
			final int y1 = mode == 0 ? bounds.bottom : bounds.top;
			// Null positions spread the stops evenly along the line, and CLAMP extends the end
			// colours past it.
			paint.setShader(new LinearGradient(bounds.left, bounds.top, x1, y1, stops, null, Shader.TileMode.CLAMP));
			}
		else if (stopCount == 1)
			paint.setColor(colors[0]);
		}

	@Override
	public void draw(final Canvas canvas)
		{
		if (stopCount > 0)
			canvas.drawRect(getBounds(), paint);
		}

	@Override
	public void setAlpha(final int alpha)
		{
		paint.setAlpha(alpha);
		invalidateSelf();
		}

	@Override
	public void setColorFilter(final ColorFilter filter)
		{
		paint.setColorFilter(filter);
		invalidateSelf();
		}

	@Override
	public int getOpacity()
		{
		// Always reported translucent, since the colours may carry alpha and setAlpha can fade the
		// paint.
		return PixelFormat.TRANSLUCENT;
		}

	@Override
	public ConstantState getConstantState()
		{
		return state;
		}
	}
