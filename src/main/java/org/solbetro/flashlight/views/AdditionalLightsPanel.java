/*
 * Builds an overlay panel with three stacked children: a bold centred title, a message anchored
 * below it, and an OK button anchored below the message at the end edge. One padding value, 10
 * scaled units, drives every margin and inset. The top bar height is captured at construction so
 * that refreshTitleMargin can push the title below the bar. Pressing OK passes control to a click
 * listener, which closes the overlay through the AdditionalLights view given here.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.ScreenHelper;

import org.solbetro.flashlight.R;

final class AdditionalLightsPanel extends RelativeLayout {

	private final TextView titleView;
	/**
	 * topOffset is the top bar height, read once when the panel is built. padding is 10 scaled
	 * units and every other spacing here is a multiple of it.
	 */
	private final int topOffset, padding;

	private View optionsView;

	public AdditionalLightsPanel(final Context c, final DisplayHelper dh,
			final AdditionalLights view, final boolean addOptions) {
		super(c);

		setBackgroundColor(BaseFlashlightView.isLollipop() ? -14606047 : -301989888);
		DisplayHelper.setElevation(this, ScreenHelper.dp(4));

		topOffset = view.getTopBarHeight();
		padding = dh.scale(10);

		if (ScreenHelper.isLargeScreen()
				&& ScreenHelper.getScreenSize() >= 4) {
		}

		titleView = new TextView(c);
		dh.setTextSize(titleView, 19);
		titleView.setTextColor(0xffaaaaaa);
		titleView.setPadding(padding, 0, padding, 0);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setText(R.string.al_tt);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The generated id lets the message use a BELOW rule to sit under the title.
		titleView.setId(DeviceUtils.generateViewId());

		// This must run after titleView is assigned, because refreshTitleMargin does nothing while
		// the title is null.
		refreshTitleMargin();

		addView(titleView);

		final TextView textView = new TextView(c);
		dh.setTextSize(textView, 17);
		textView.setTextColor(0xff888888);
		// A screen size of 4 or more gets six times the side padding, for example 60 scaled units
		// instead of 10.
		if (ScreenHelper.getScreenSize() >= 4)
			textView.setPadding(padding * 6, 0, padding * 6, 0);
		else
			textView.setPadding(padding, 0, padding, 0);
		// The message resource is formatted with the text of a second string resource as its
		// single argument.
		textView.setText(c.getString(R.string.al_t,
				c.getString(R.string.set_pi)));

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(CENTER_HORIZONTAL);
		rlParams.addRule(BELOW, titleView.getId());
		rlParams.topMargin = padding;

		textView.setLayoutParams(rlParams);
		textView.setId(DeviceUtils.generateViewId());
		addView(textView);

		final Button btn = new Button(c);
		btn.setText(android.R.string.ok);

		rlParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Aligning to the parent's end edge puts the button on the right in LTR layouts and on the
		// left in RTL layouts.
		rlParams.addRule(LayoutHelper.ALIGN_PARENT_END);
		rlParams.addRule(BELOW, textView.getId());
		LayoutHelper.setMarginEnd(rlParams, padding);
		rlParams.topMargin = padding;
		rlParams.bottomMargin = padding;

		btn.setLayoutParams(rlParams);
		// Only the horizontal padding is widened, to four times the base padding; the button keeps
		// its own top and bottom padding.
		btn.setPadding(padding * 4, btn.getPaddingTop(), padding * 4,
				btn.getPaddingBottom());
		btn.setOnClickListener(new AdditionalLightsPanelClickListener(this, view));

		addView(btn);
	}

	private void refreshTitleMargin() {
		if (titleView != null) {
			// Fresh params are built on every call, so the title keeps only horizontal centring
			// and the computed top margin.
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_HORIZONTAL);
			// Example: with padding 10 and a top bar 56 high, the title sits 66 from the top when
			// no options view is visible, and 10 when one is visible.
			lp.topMargin = padding;
			if (!(optionsView != null && optionsView.getVisibility() == View.VISIBLE))
				lp.topMargin += topOffset;
			titleView.setLayoutParams(lp);
		}
	}

	private void updateOptionsVisibility(final boolean show) {
		if (optionsView != null) {
			if (!show
					|| DeviceUtils.isTv()
					|| ScreenHelper.isLandscape()
					|| ScreenHelper.isMultiWindow())
				optionsView.setVisibility(View.VISIBLE);
			else
				optionsView.setVisibility(View.GONE);
			refreshTitleMargin();
		}
	}

	public final void setOptionsVisible(final boolean visible) {
		updateOptionsVisibility(visible);
	}

}
