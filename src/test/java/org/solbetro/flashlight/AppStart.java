/*
 * Builds MainActivity under Robolectric, lays its window out at a fixed 480 × 800 pixels and
 * prints the visible view tree, each view with its text or content description. It then draws the
 * same window into a bitmap and saves it as a PNG. Any failure while drawing or saving is printed
 * instead of failing the run.
 */
package org.solbetro.flashlight;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs MainActivity under Robolectric, prints the texts its screen shows and writes
 * target/screen.png where the machine can draw one. Not a test (surefire's includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone of 480 × 800 pixels (hdpi), the size the screen is drawn at, so the app lays itself out for it.
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = a.getWindow().getDecorView();
		// Measuring and laying out by hand gives every view its real size before print and draw
		// read it.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		System.out.println("Screen of " + a.getClass().getSimpleName() + ":");
		print(decor, "  ");
		try
		{
			Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(b));
			File f = new File("target/screen.png");
			// try-with-resources closes the file even if compress throws.
			try (FileOutputStream out = new FileOutputStream(f))
			{
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Wrote " + f.getAbsolutePath());
		}
		catch (Throwable t)
		{
			System.out.println("No screenshot on this machine: " + t);
		}
	}

	private static void print(View v, String indent)
	{
		// Invisible or gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// A TextView shows its text, any other view its content description, and a view with
		// neither prints only its class name.
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		System.out.println(indent + v.getClass().getSimpleName() + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
		if (v instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
			{
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
