/*
 * Base look for the panel's control buttons: the constructor stacks a rounded background and an
 * icon into one inset layer drawable behind bold centred text. applyState recolours text and icon
 * from a single colour value, where 0 means the default look. Press and focus changes go through
 * advanceState, which forces a repaint. getButtonWidth and getButtonHeight give the size the panel
 * uses for layout params.
 */
package org.solbetro.flashlight.ui.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.PackageUtils;
import com.devuni.helper.ScreenHelper;
import com.devuni.misc.views.StateTextView;

import org.solbetro.flashlight.BaseActivity;
import org.solbetro.flashlight.compat.CompatBase;
import org.solbetro.flashlight.misc.GradientDrawables;
import org.solbetro.flashlight.views.BaseFlashlightView;

public class ControlButton extends StateTextView implements View.OnClickListener {
	
	private final String prefKey;
	private final boolean useDarkTheme;
	private Drawable backgroundDrawable;
	private Drawable iconDrawable;
	final int buttonWidth;
	final int buttonHeight;
	/**
	 * Colour last applied by applyState, with 0 as the default look; advanceState briefly changes
	 * it to force a repaint.
	 */
	private int colorState = 0;
	
	public ControlButton(Context context, DisplayHelper dh, String pKey, Drawable iconDrawable, int width, int iconOffset, boolean darkTheme) {
		super(context, false);
		prefKey = pKey;
		useDarkTheme = darkTheme;
		CompatBase compat = ((BaseActivity) context).getViewManager().getCompat();
		compat.removeOutline(this);
		Drawable drawable;
		int txtSize = dh.scale(36);
		if (iconOffset <= 0) {
			iconOffset = dh.scale(15);
		}
		buttonWidth = width;
		buttonHeight = dh.scale(20) + txtSize;
		backgroundDrawable = createIconDrawable(context, dh);
		this.iconDrawable = iconDrawable;
		iconOffset += (ScreenHelper.isLargeScreen() ? dh.scale(7) : dh.scale(5));
		dh.setTextSize(this, 16);
		setTypeface(null, Typeface.BOLD);
		setGravity(Gravity.CENTER);
		int offsetL, offsetR;
		int remainH;
		// Centres the icon horizontally, then shifts it toward the start edge by iconOffset.
		// Example: width 100, icon 40 and iconOffset 20 give 30 and 30, then left 10 and right 50
		// in left-to-right layouts; right-to-left layouts get the mirror.
		int remainV = buttonWidth - iconDrawable.getIntrinsicWidth();
		offsetL = remainV / 2;
		offsetR = remainV - offsetL;
		if (LayoutHelper.isRtl()) {
			offsetL += iconOffset;
			offsetR -= iconOffset;
		} else {
			offsetL -= iconOffset;
			offsetR += iconOffset;
		}
		remainV = buttonHeight - txtSize;
		int offsetT = remainV / 2;
		int offsetB = remainV - offsetT;
		// The icon is inset vertically by halves of the gap between text size and icon height; an
		// odd gap puts the extra pixel at the bottom.
		remainH = txtSize - iconDrawable.getIntrinsicHeight();
		int offsetIT = remainH / 2;
		int offsetIB = remainH - offsetIT;
		InsetDrawable behDrawable = new InsetDrawable(backgroundDrawable, 0, offsetT, 0, offsetB);
		InsetDrawable iconDrawableLayer = new InsetDrawable(iconDrawable, offsetL, offsetIT, offsetR, offsetIB);
		drawable = new LayerDrawable(new Drawable[] { behDrawable, iconDrawableLayer });
		DisplayHelper.setBackground(this, compat.wrapRipple(drawable, buttonHeight - txtSize, dh.scale(5)));
		LayoutHelper.setPadding(this, dh.scale(15), 0, 0, 0);
		setStyle(1);
		setOnClickListener(this);
	}
	
	/**
	 * Before Lollipop the background comes from GradientDrawables. From Lollipop it is a dark grey
	 * rounded outline whose inner cut-out is inset by the stroke width, with inner radius
	 * cornerRadius - strokeWidth + 1, so 10 and 2 give 9.
	 */
	public static Drawable createIconDrawable(Context context, DisplayHelper dh) {
		Drawable drawable;
		if (!BaseFlashlightView.isLollipop()) {
			drawable = GradientDrawables.createButtonBackground(context, dh);
		} else {
			int cornerRadius = dh.scale(5);
			int strokeWidth = dh.scale(1);
			int innerRadius = cornerRadius - strokeWidth + 1;
			ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
					cornerRadius, cornerRadius }, new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth), new float[] { innerRadius, innerRadius, innerRadius, innerRadius,
					innerRadius, innerRadius, innerRadius, innerRadius }));
			drawable = shape;
			shape.getPaint().setColor(0xff424242);
		}
		return drawable;
	}
	
	@Override
	protected final void setPressedState(boolean pressed) {
		advanceState(pressed);
	}
	
	@Override
	public final void setFocusMode(boolean focused) {
		super.setFocusMode(focused);
		advanceState(isFocused());
	}
	
	protected final SharedPreferences getPrefs() {
		return PackageUtils.getPreferences(getContext(), prefKey);
	}
	
	// Changes the stored state so that applyState always repaints
	private void advanceState(boolean pressed) {
		// Example: a stored 0xffd90000 becomes 0xffd90001, so applyState sees a difference, writes
		// 0xffd90000 back and repaints it with the new pressed flag.
		int prevState = colorState;
		colorState++;
		applyState(prevState, pressed);
	}
	
	/**
	 * prevState is the colour to show. Nothing happens when it equals the stored colour, which is
	 * why press and focus changes go through advanceState.
	 */
	protected final void applyState(int prevState, boolean pressed) {
		int alpha = 255;
		if (prevState != colorState) {
			colorState = prevState;
			boolean dark = isDarkMode();
			// In dark mode the default colour becomes light grey when the dark theme or
			// accessibility is on, so the button stays visible; the stored colour stays 0.
			if (prevState == 0 && dark && (useDarkTheme || AccessibilityHelper.isEnabled(getContext())))
				prevState = 0xffc9c9c9;
			boolean hide;
			int textColor;
			int stateAlpha;
			if (prevState == 0) {
				// Dark mode without that override hides the button and leaves icon and text
				// untouched.
				if (dark) {
					hide = true;
					textColor = 0;
					stateAlpha = 255;
				} else {
					backgroundDrawable.setAlpha(255);
					hide = false;
					if (BaseFlashlightView.isLollipop()) {
						textColor = 0xff616161;
						stateAlpha = 70;
					} else {
						textColor = 0xff777777;
						stateAlpha = 120;
					}
				}
			} else {
				// Status colours show at full strength; in dark mode the background drops to alpha
				// 12.
				if (dark) {
					backgroundDrawable.setAlpha(12);
				} else {
					backgroundDrawable.setAlpha(255);
				}
				hide = false;
				textColor = prevState;
				stateAlpha = 255;
			}
			if (hide) {
				setVisibility(INVISIBLE);
			} else {
				setVisibility(VISIBLE);
				// Before Lollipop a pressed button is tinted 0xeee6be60 at full icon alpha;
				// otherwise the state's alpha is used.
				if (pressed && !BaseFlashlightView.isLollipop()) {
					prevState = 0xeee6be60;
					textColor = 0xeee6be60;
				} else {
					alpha = stateAlpha;
				}
				iconDrawable.setAlpha(alpha);
				if (prevState != 0) {
					iconDrawable.setColorFilter(prevState, PorterDuff.Mode.MULTIPLY);
				} else {
					iconDrawable.clearColorFilter();
				}
				setTextColor(textColor);
				invalidate();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		//ignore
	}
	
	@Override
	public final int getButtonWidth() {
		return buttonWidth;
	}
	
	@Override
	public final int getButtonHeight() {
		return buttonHeight;
	}
	
}
