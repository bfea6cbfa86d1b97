/*
 * A view that paints an optional solid fill and, while it holds focus, a stroked outline in the
 * widget focus color around its full size. setFillColor and onFocusChanged only store state and
 * invalidate, and onDraw repaints from those two fields.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.View;

import com.devuni.helper.DisplayHelper;

final class ColorFocusView extends View {
	private final Paint paint = new Paint();
	private final Rect bounds;
	private boolean focused;
	private int fillColor;
	
	public ColorFocusView(Context context, DisplayHelper dh) {
		super(context);
		
		paint.setAntiAlias(true);
		int color = context.getResources().getColor(org.solbetro.flashlight.R.color.widget_focused_color);
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		// The outline width is 4 scaled by the DisplayHelper, so it stays visually similar across
		// screen densities.
		paint.setStrokeWidth(dh.scale(4));
		bounds = new Rect();
	}
	
	public final void setFillColor(int color) {
		fillColor = color;
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// A fill color of 0 means no fill, and the drawColor call is skipped.
		if (fillColor != 0) {
			canvas.drawColor(fillColor);
		}
		if (focused) {
			// Left and top stay 0 from the empty Rect; only right and bottom are reset on each
			// draw, so the outline follows the current size.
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
