/*
 * Draws an animated hint over the light sources row. A glowing ring appears over the active source
 * button, rises into place, and shrinks as if pressed. It then slides sideways while posted
 * runnables move the button by the same amount, and finally fades out. dispatchDraw drives the
 * whole timeline from the time elapsed since the button was found, and it invalidates every frame.
 * Clearing lightsButton, whether by a size change, detachButton, or the end of the timeline, makes
 * the next draw find the button again and restart the hint.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;

import org.solbetro.flashlight.R;

final class LightSourcesHint extends RelativeLayout {

	/**
	 * The glow is prebuilt once: an outer circle of radius 24 scaled units with an inner circle of
	 * radius 23 drawn over it.
	 */
	private final Bitmap glowBitmap;
	private final Paint glowPaint;
	private final Rect srcRect;
	private final RectF dstRect;
	private final AccelerateDecelerateInterpolator interpolator;
	/**
	 * This extra distance is added to the icon width, so the full slide travels width + offset.
	 */
	private final int offset;
	/**
	 * The system long-press timeout sets how long the pressed, scaled phase of the timeline lasts.
	 */
	private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	/**
	 * startTime anchors the timeline. The other fields hold the icon box captured from the button
	 * when it is found.
	 */
	private long startTime;
	private int startX, startY, width, height;
	/**
	 * True in RTL layouts. It mirrors the glow's horizontal shift and flips the sign the offset
	 * runnable applies.
	 */
	boolean reversed;

	/**
	 * Non-null while a timeline runs. Setting it to null makes the next draw look the button up
	 * and restart from zero.
	 */
	org.solbetro.flashlight.ui.buttons.LightSourceButton lightsButton;
	private LightSources lightSources;

	public LightSourcesHint(final Context c, final DisplayHelper dh,
							final LightSources lightSources, final int offset) {
		super(c);

		this.lightSources = lightSources;
		this.offset = offset;

		final int radius = dh.scale(24);
		final int innerRadius = dh.scale(23);

		final Bitmap glow = Bitmap
				.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		final Canvas glowCanvas = new Canvas(glow);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xbb4fc3f7);
		glowCanvas.drawCircle(glow.getWidth() / 2, glow.getHeight() / 2,
				radius, paint);
		paint.setColor(0xbb0288d1);
		// SRC_IN paints only where the outer circle already exists, so the inner circle recolours
		// the centre and leaves a one-unit rim in the first colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		glowCanvas.drawCircle(glow.getWidth() / 2, glow.getHeight() / 2,
				innerRadius, paint);

		glowBitmap = glow;
		glowPaint = new Paint();
		glowPaint.setAntiAlias(true);
		glowPaint.setFilterBitmap(true);
		glowPaint.setDither(true);

		setBackgroundColor(BaseFlashlightView.isLollipop() ? 0x93212121 : 0x93000000);

		srcRect = new Rect();
		dstRect = new RectF();
		interpolator = new AccelerateDecelerateInterpolator();

		final int padding = dh.scale(10);

		final Button button = new Button(c);
		button.setText(android.R.string.ok);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams.addRule(LayoutHelper.ALIGN_PARENT_END);
		rlParams.addRule(ALIGN_PARENT_BOTTOM);
		LayoutHelper.setMarginEnd(rlParams, padding);
		rlParams.bottomMargin = padding * 2;
		button.setLayoutParams(rlParams);
		button.setPadding(padding * 4, button.getPaddingTop(), padding * 4, button.getPaddingBottom());
		// The generated id lets the message be placed above the button.
		button.setId(DeviceUtils.generateViewId());
		button.setOnClickListener(new LightSourcesHintClickListener(this, lightSources));
		addView(button);

		final TextView defPreviewMsg = new TextView(c);
		final String msg = c.getString(R.string.ls_h);
		dh.setTextSize(defPreviewMsg, 20);
		defPreviewMsg.setTextColor(0xffaaaaaa);
		defPreviewMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		defPreviewMsg.setPadding(padding, 0, padding, 0);
		// Text after the first newline is drawn smaller, at 16 scaled units, and dimmer than the
		// first line. A message without a newline is set as plain text.
		final int i = msg.indexOf('\n');
		if (i >= 0) {
			defPreviewMsg.setText(msg, TextView.BufferType.SPANNABLE);
			final Spannable s = (Spannable) defPreviewMsg.getText();
			final int start = i + 1;
			final int end = msg.length();
			s.setSpan(new AbsoluteSizeSpan(dh.scale(16)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new ForegroundColorSpan(0xff888888), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
			defPreviewMsg.setText(msg);

		rlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(CENTER_HORIZONTAL);
		rlParams.addRule(ABOVE, button.getId());
		rlParams.bottomMargin = padding * 2;
		defPreviewMsg.setLayoutParams(rlParams);

		addView(defPreviewMsg);
	}

	/**
	 * Draws the pressed glow shifted by x, puts the button into its slide state, and posts a
	 * runnable that moves the button by the same offset. It runs on every frame of the slide
	 * phases.
	 */
	private void startSlide(final Canvas canvas, final float x) {
		drawIcon(canvas, x, 0, true);
		lightsButton.setSlideState(false, false, true);
		lightsButton.post(new LightSourcesHintOffsetRunnable(this, x));
	}

	private void drawIcon(final Canvas canvas, final float dx, final float dy, final boolean scaled) {
		drawIconAlpha(canvas, dx, dy, scaled, 255);
	}

	/**
	 * Centres the glow on the captured icon box and then shifts it by dx and dy; scaled draws it
	 * at 90%. Example: with icon width 48 and glow width 48, the scaled width is 43.2, so left =
	 * 24 - 21.6 + dx = 2.4 + dx, measured from startX.
	 */
	private void drawIconAlpha(final Canvas canvas, float dx, final float dy, final boolean scaled, final int alpha) {
		if (reversed)
			dx *= -1;
		float w, h;
		if (scaled) {
			w = glowBitmap.getWidth() * 0.9f;
			h = glowBitmap.getHeight() * 0.9f;
		}
		else {
			w = glowBitmap.getWidth();
			h = glowBitmap.getHeight();
		}
		final float left = width / 2 - w / 2 + dx;
		dstRect.left = left + startX;
		dstRect.right = dstRect.left + w;
		dstRect.top = startY + dy + (height / 2 - h / 2);
		dstRect.bottom = dstRect.top + h;

		// The source rect covers the whole bitmap; its left and top stay 0 from construction.
		srcRect.right = glowBitmap.getWidth();
		srcRect.bottom = glowBitmap.getHeight();

		glowPaint.setAlpha(alpha);

		canvas.drawBitmap(glowBitmap, srcRect, dstRect, glowPaint);
	}

	/**
	 * Eases from 0 to -(width + offset) over 1200 ms. Example: at 600 ms the curve gives 0.5, so
	 * with width 48 and offset 20 the shift is -34.
	 */
	private void drawSlide(final Canvas canvas, final long time) {
		startSlide(canvas, interpolator.getInterpolation(time / 1200f)
				* -(width + offset));
	}

	private void drawFadeOut(final Canvas canvas, final long time) {
		// Alpha falls from 255 to 0 over 600 ms. The clamp keeps it within 0 to 255 at the ends of
		// the curve.
		int alpha = 255 - (int) (interpolator.getInterpolation(time / 600f) * 255);
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;
		drawIconAlpha(canvas, -(width + offset), 0, false, alpha);
		// The hide runnable is posted on every fade frame, not just once.
		scheduleHide();
	}

	private void scheduleHide() {
		lightsButton.post(new LightSourcesHintHideRunnable(this));
	}

	/**
	 * Drops both references. With lightSources null, dispatchDraw neither draws the hint nor
	 * invalidates again.
	 */
	public final void release() {
		lightSources = null;
		lightsButton = null;
	}

	/**
	 * Makes the next draw look the button up again and restart the timeline from zero.
	 */
	public final void detachButton() {
		lightsButton = null;
	}

	@Override
	protected final void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);

		if (lightSources != null) {
			if (lightsButton == null) {
				lightsButton = lightSources.findActiveButton();
				if (lightsButton == null) {
					lightsButton = null;
					return;
				}
				else {
					reversed = LayoutHelper.isRtl();
					startX = lightsButton.getIconX();
					startY = lightsButton.getIconY();
					width = lightsButton.getIconWidth();
					height = lightsButton.getIconHeight();
					// In RTL, x is first made relative to the scroll view and then mirrored across
					// the button row. Example: with row width 300, scroll left 10, and an icon at
					// 60 that is 48 wide, x becomes 50, then 300 + 10 - 50 - 48 = 212.
					if (reversed) {
						startX -= lightSources.getScrollViewLeft();
						startX = lightSources.getButtonRowWidth()
								+ lightSources.getScrollViewLeft() - startX - width;
					}
					startTime = System.currentTimeMillis();
				}
			}
			// Timeline: rise in, hold, press, slide away, hold, fade out
			final long animTime = System.currentTimeMillis() - startTime;
			// Phase bounds in ms: up to 800 the ring sits one icon height low; from 800 to 1800 it
			// eases up; until 2300 it rests; then it stays scaled for the long-press timeout.
			if (animTime <= 800)
				drawIcon(canvas, 0, height, false);
			else if (animTime <= 1800)
				drawIcon(
						canvas,
						0,
						height
								- interpolator.getInterpolation((animTime - 800) / 1000f)
								* height, false);
			else if (animTime <= 2300)
				drawIcon(canvas, 0, 0, false);
			else if (animTime <= 2300 + longPressTimeout)
				drawIcon(canvas, 0, 0, true);
			else if (animTime <= 2300 + longPressTimeout + 500) {
				// For 500 ms the glow stays pressed at zero offset while the button enters its
				// slide state.
				startSlide(canvas, 0);
			}
			else if (animTime <= 2300 + longPressTimeout + 500 + 1200) {
				drawSlide(canvas, animTime - (2300 + longPressTimeout + 500));
			}
			else if (animTime <= 2300 + longPressTimeout + 500 + 1200 + 500) {
				// Holds the glow at the full slide distance for 500 ms.
				drawSlide(canvas, 1200);
			}
			else if (animTime <= 2300 + longPressTimeout + 500 + 1200 + 500 + 500) {
				// For 500 ms the glow is drawn unscaled at the end position, and a reset of the
				// button's slide is requested on each frame.
				drawIcon(canvas, -(width + offset), 0, false);
				scheduleHide();
			}
			else if (animTime <= 2300 + longPressTimeout + 500 + 1200 + 500 + 500 + 600) {
				drawFadeOut(canvas, animTime - (2300 + longPressTimeout + 500 + 1200 + 500 + 500));
			}
			else {
				// After the fade completes, clearing the button makes the next frame find it again
				// and restart the hint.
				drawFadeOut(canvas, 600);
				lightsButton = null;
			}
			// This unconditional invalidate keeps frames coming for as long as lightSources is
			// set.
			invalidate();
		}
	}

	@Override
	protected final void onSizeChanged(final int w,
			final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change makes the captured icon geometry stale, so the button is looked up again
		// and the timeline restarts.
		lightsButton = null;
	}

}
