/*
 * Draws a shadow panel: a solid rectangle inset from the top-left, plus two thin gradient strips
 * along either the left and right edges or the top and bottom. The strip orientation follows the
 * shape of the bounds, unless setHighlighted is on and keepOrientation is false, which forces side
 * strips. The Paint is supplied by the caller and reconfigured on every draw.
 */
package org.solbetro.flashlight.misc;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.ScreenHelper;

import org.solbetro.flashlight.views.BaseFlashlightView;

final class ShadowDrawable extends Drawable {
    /**
     * Three-stop gradient whose middle colour depends on the platform version, fixed once per
     * class load.
     */
    private static final int[] gradientColors;
    private static final float[] gradientStops;

    static {
        int actualShadowColor = BaseFlashlightView.isLollipop() ? -12434878 : -10066330;
        gradientColors = new int[]{-14540254, actualShadowColor, -14540254};
        gradientStops = new float[]{0.3f, 0.6f, 0.9f};
    }

    private final int gradientLength;
    private final int inset;
    private final Paint paint;
    private final boolean keepOrientation;
    private boolean highlighted;

    public ShadowDrawable(DisplayHelper h, Paint paint, boolean keepOrientation) {
        this.paint = paint;
        // Offset of the solid fill from the top-left, and distance of the far strip from the right
        // or bottom edge.
        inset = h.scale(4);
        // Thickness of each gradient strip.
        gradientLength = ScreenHelper.dp(1);
        this.keepOrientation = keepOrientation;
    }

    public final int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    /**
     * Alpha and colour filters are ignored.
     */
    public final void setAlpha(int alpha) {
    }

    public final void setColorFilter(ColorFilter cf) {
    }

    public final void draw(Canvas canvas) {
        // Clears the shader left from the previous draw so the fill uses the solid colour.
        paint.setShader(null);

        Rect bounds = getBounds();

        int shadowColor = BaseFlashlightView.isLollipop() ? -15000805 : 1140850688;
        paint.setColor(shadowColor);
        canvas.drawRect(inset, inset, bounds.right, bounds.bottom, paint);
        // Bounds taller than wide get strips on the left and right; e.g. 10 x 200 gives side
        // strips and 200 x 10 gives top and bottom strips.
        boolean verticalGradient = bounds.width() < bounds.height();
        // A highlighted drawable switches to side strips unless keepOrientation is set.
        boolean softened = highlighted && !keepOrientation;

        // Restores full alpha after the solid fill colour so the gradient draws opaque.
        paint.setAlpha(255);
        LinearGradient shader = new LinearGradient(0.0F, 0.0F, verticalGradient || softened ? (float) gradientLength : bounds.right,
                verticalGradient || softened ? (float) bounds.bottom : gradientLength, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // First strip, along the left edge or along the top.
        canvas.drawRect(0.0F, 0.0F, verticalGradient || softened ? (float) gradientLength : bounds.right,
                verticalGradient || softened ? (float) bounds.bottom : gradientLength, paint);
        // Second strip, mirroring the first and ending an inset short of the right or bottom edge.
        canvas.drawRect(verticalGradient || softened ? (float) (bounds.right - inset - gradientLength) : 0.0F,
                verticalGradient || softened ? 0.0F : (float) (bounds.bottom - inset - gradientLength),
                verticalGradient || softened ? (float) (bounds.right - inset) : bounds.right,
                verticalGradient || softened ? (float) bounds.bottom : bounds.bottom - inset, paint);
    }

    /**
     * Stores the flag only; it takes effect on the next draw.
     */
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

}
