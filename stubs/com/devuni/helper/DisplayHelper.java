// Stand-in for the maker's com.devuni.helper.DisplayHelper library class, written from this app's calls.
package com.devuni.helper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Sizes and images for one screen: an instance turns dp into pixels of its context's display and
 * loads drawables from its resources. The static members set backgrounds, elevation and the
 * hardware layers the app puts on views while they animate or sit under a panel.
 */
public class DisplayHelper
{
	/**
	 * Res_png_9patch's colour value for a region that is neither transparent nor one colour.
	 */
	private static final int NO_COLOR = 0x00000001;

	private final Resources resources;
	private final DisplayMetrics metrics;

	public DisplayHelper(Context context)
	{
		resources = context.getResources();
		metrics = resources.getDisplayMetrics();
		ScreenHelper.setContext(context);
	}

	/**
	 * dp to pixels, rounded half away from zero (negative offsets stay symmetric).
	 */
	public int scale(int dp)
	{
		return Math.round(dp * metrics.density);
	}

	/**
	 * Sets the text size to dp units of this display.
	 */
	public void setTextSize(TextView view, int dp)
	{
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(dp));
	}

	/**
	 * The display's density in dots per inch, e.g. 320 for xhdpi.
	 */
	public int getDensity()
	{
		return metrics.densityDpi;
	}

	public Drawable getDrawable(int resId)
	{
		return resources.getDrawable(resId);
	}

	/**
	 * The drawable as made for the given density in dpi (API 15+; before that, for this display).
	 */
	public Drawable getDrawable(int resId, int density)
	{
		if (Build.VERSION.SDK_INT >= 15)
			return resources.getDrawableForDensity(resId, density);
		return resources.getDrawable(resId);
	}

	/**
	 * A drawable of the bitmap, scaled for this display.
	 */
	public BitmapDrawable createDrawable(Bitmap bitmap)
	{
		return new BitmapDrawable(resources, bitmap);
	}

	/**
	 * A nine-patch of the bitmap, stretched as the chunk (see createNinePatchChunk) says.
	 */
	public Drawable createNinePatch(Bitmap bitmap, byte[] chunk)
	{
		return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), null);
	}

	/**
	 * A thermometer icon (24 dp square, light grey) for the temperature control, which has no
	 * image resource.
	 */
	public Drawable getTemperatureDrawable()
	{
		Path path = new Path();
		path.addRoundRect(new RectF(9f, 2f, 15f, 16f), 3f, 3f, Path.Direction.CW);
		path.addCircle(12f, 18f, 4.5f, Path.Direction.CW);
		ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24f, 24f));
		drawable.getPaint().setColor(0xffdddddd);
		drawable.getPaint().setAntiAlias(true);
		int size = scale(24);
		drawable.setIntrinsicWidth(size);
		drawable.setIntrinsicHeight(size);
		return drawable;
	}

	public static void setBackground(View view, Drawable background)
	{
		if (Build.VERSION.SDK_INT >= 16)
			view.setBackground(background);
		else
			view.setBackgroundDrawable(background);
	}

	/**
	 * Sets the background and then the same padding on all four sides, in place of the padding the
	 * drawable brings.
	 */
	public static void setBackgroundPadded(View view, Drawable background, int padding)
	{
		setBackground(view, background);
		view.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Elevation in pixels (API 21+; older systems have none).
	 */
	public static void setElevation(View view, float elevation)
	{
		if (Build.VERSION.SDK_INT >= 21)
			view.setElevation(elevation);
	}

	/**
	 * The library's panel style for large or small screens. What the style looked like is not known
	 * from this app's calls, so the view keeps its own look.
	 */
	public static void applyStyle(View view, boolean largeScreen)
	{
	}

	/**
	 * Draws the view through a hardware layer (API 11+), for a view that animates or stays unchanged
	 * under something else.
	 */
	public static void enableHardwareLayer(View view)
	{
		if (Build.VERSION.SDK_INT >= 11)
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	/**
	 * Drops the view's layer again (API 11+).
	 */
	public static void releaseLayer(View view)
	{
		if (Build.VERSION.SDK_INT >= 11)
			view.setLayerType(View.LAYER_TYPE_NONE, null);
	}

	/**
	 * A serialized nine-patch chunk (Res_png_9patch, native byte order) with one stretch region
	 * across, from left to right, and one down, from top to bottom; no padding.
	 */
	public static byte[] createNinePatchChunk(int left, int top, int right, int bottom)
	{
		ByteBuffer buffer = ByteBuffer.allocate(32 + 2 * 4 + 2 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);	// wasDeserialized: anything but -1 marks a chunk
		buffer.put((byte) 2);	// numXDivs
		buffer.put((byte) 2);	// numYDivs
		buffer.put((byte) 9);	// numColors
		buffer.putInt(0);		// xDivsOffset, filled in when loaded
		buffer.putInt(0);		// yDivsOffset
		buffer.putInt(0);		// paddingLeft
		buffer.putInt(0);		// paddingRight
		buffer.putInt(0);		// paddingTop
		buffer.putInt(0);		// paddingBottom
		buffer.putInt(0);		// colorsOffset
		buffer.putInt(left);
		buffer.putInt(right);
		buffer.putInt(top);
		buffer.putInt(bottom);
		for (int i = 0; i < 9; i++)
			buffer.putInt(NO_COLOR);
		return buffer.array();
	}
}
