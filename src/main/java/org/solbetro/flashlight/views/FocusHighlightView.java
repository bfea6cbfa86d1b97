/*
 * A view that fills itself with fillColor and, while focused, draws a stroked outline in a fixed
 * color around its full size. setFillColor and onFocusChanged store state and invalidate, so
 * onDraw repaints from the stored fields.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.View;

import com.devuni.helper.DisplayHelper;

final class FocusHighlightView extends View {
	private final Paint paint = new Paint();
	private final Rect bounds;
	private boolean focused;
	private int fillColor;
	
	public FocusHighlightView(Context context, DisplayHelper dh) {
		super(context);
		
		paint.setAntiAlias(true);
		int color = 0xff339bc1;
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(dh.scale(4));
		bounds = new Rect();
	}
	
	public final void setFillColor(int color) {
		fillColor = color;
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// There is no zero check here; drawColor uses SRC_OVER blending, so a fill of 0 (fully
		// transparent) leaves the canvas as it was.
		canvas.drawColor(fillColor);
		if (focused) {
			// Left and top stay 0 from the empty Rect, and right and bottom track the current size
			// on each draw.
			bounds.right = getWidth();
			bounds.bottom = getHeight();
			canvas.drawRect(bounds, paint);
		}
	}

	@Override
	protected final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		this.focused = focused;
		invalidate();
	}
}
