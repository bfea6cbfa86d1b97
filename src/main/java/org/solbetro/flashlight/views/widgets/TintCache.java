/*
 * Fills a canvas with one color, either directly or through a drawable prerendered for the current
 * height. Black is always drawn directly. In cached mode, draw requests a new render whenever the
 * height differs from the last request. The render runs on a thread of its own through
 * TintRenderTask, or inline when synchronous is set, while the previous drawable keeps being
 * drawn; draw returns false while background renders are outstanding. A rendered drawable is
 * either a narrow nine-patch with blurred dark edges or a full-size bitmap with a vertical
 * gradient of darkened shades.
 */
package org.solbetro.flashlight.views.widgets;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.ScreenHelper;

public final class TintCache {
    public final int color;
    public boolean active;
    /**
     * Forced false for black; otherwise as passed.
     */
    private final boolean cached;
    private final DisplayHelper scaler;
    public int alpha;
    public long lastAccess;
    private final int blurRadius;
    private final boolean blurredEdge;
    /**
     * Last finished render, drawn while newer ones run; null until the first one completes.
     */
    volatile Drawable cachedDrawable;
    /**
     * Height of the latest requested render; TintRenderTask keeps its result only if this still
     * matches.
     */
    volatile int pendingHeight;
    /**
     * Background renders started and not yet finished; changed only under this object's lock.
     */
    volatile int pendingRenders;
    /**
     * One-shot: the next render runs inline on the drawing thread, then the flag clears.
     */
    public boolean synchronous;

    public TintCache(int color, boolean cached, boolean blurredEdge, DisplayHelper scaler) {
        alpha = 255;
        boolean blurred = blurredEdge;
        // Black skips the cache and is marked for the blurred-edge style.
        if (color == Color.BLACK) {
            cached = false;
            blurred = true;
        }
        this.color = color;
        this.cached = cached;
        this.scaler = scaler;
        blurRadius = scaler.scale(3);
        this.blurredEdge = blurred;
    }

    /**
     * Opaque color with each channel scaled by factor through ScreenHelper.multiply; the original
     * alpha is dropped.
     */
    private int darken(float factor) {
        return Color.argb(255,
                ScreenHelper.multiply(Color.red(color), factor),
                ScreenHelper.multiply(Color.green(color), factor),
                ScreenHelper.multiply(Color.blue(color), factor));
    }

    final Drawable renderDrawable(int width, int height, boolean highlighted) {
        Drawable result;
        if (blurredEdge) {
            // The strip is blurRadius pixels on each side plus one middle column, 7 wide for
            // radius 3, and it becomes a nine-patch; width is not needed in this branch.
            int bitmapWidth = blurRadius * 2 + 1;
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
            paint.setColor(0x93000000);
            canvas.drawRect(0, 0, bitmapWidth, height, paint);
            // For height 100, middleY is 48, so the chunk's vertical bounds are 48 and 52.
            int middleY = (height / 2) - 2;
            byte[] npTile = DisplayHelper.createNinePatchChunk(blurRadius, middleY, bitmapWidth - blurRadius, height - middleY);
            result = scaler.createNinePatch(bitmap, npTile);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The inner blur softens the rect's edges, letting the base fill show through there.
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));

            LinearGradient gradient;
            // When highlighted, the shade is dark at the top and at 72 percent, brightest at 28
            // percent and a little lighter at the bottom; otherwise it fades from 65 to 30 percent
            // of the color.
            if (highlighted) {
                int darkest = darken(0.45F);
                gradient = new LinearGradient(0.0F, 0.0F, 0.0F, height,
                        new int[]{darkest, darken(0.9F), darkest, darken(0.77F)},
                        new float[]{0.0F, 0.28F, 0.72F, 1.0F},
                        Shader.TileMode.CLAMP);
            } else {
                gradient = new LinearGradient(0.0F, 0.0F, 0.0F, height,
                        darken(0.65F), darken(0.3F), Shader.TileMode.CLAMP);
            }

            paint.setShader(gradient);
            canvas.drawRect(0, 0, width, height, paint);
            result = scaler.createDrawable(bitmap);
            result.setDither(true);
            result.setFilterBitmap(true);
        }
        return result;
    }

    public final synchronized boolean draw(Canvas canvas, int alpha, int width, int height, boolean highlighted) {
        boolean done = true;
        if (cached) {
            // Only a height change starts a render; a new width just stretches the cached drawable
            // through setBounds.
            if (pendingHeight != height) {
                pendingHeight = height;
                // Render on a background thread unless a synchronous render was requested
                if (!synchronous) {
                    pendingRenders++;
                    // Each height change gets its own thread; earlier threads still finish, but
                    // TintRenderTask drops their results.
                    new Thread(new TintRenderTask(this, width, height, highlighted)).start();
                } else {
                    cachedDrawable = renderDrawable(width, height, highlighted);
                    synchronous = false;
                }
            }
            // False while any background render is outstanding, even though the previous drawable,
            // if any, is still drawn.
            done = pendingRenders <= 0;
            // Nothing is drawn before the first render finishes.
            if (cachedDrawable != null) {
                cachedDrawable.setAlpha(alpha);
                cachedDrawable.setBounds(0, 0, width, height);
                cachedDrawable.draw(canvas);
            }
        } else {
            // The direct path replaces the color's own alpha with the given one.
            if (alpha == 255) {
                canvas.drawColor(color);
            } else {
                canvas.drawColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            }
        }
        return done;
    }
}
