// Stand-in for the maker's com.devuni.misc.buttons.BaseButton library class, written from this app's calls.
package com.devuni.misc.buttons;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * A clickable, focusable button that subclasses draw themselves (mostly through layered
 * backgrounds). It reports press, focus and highlight changes to the hooks below, and keeps the
 * dimmed, active and checked states.
 */
public class BaseButton extends View
{
	private final boolean	waitForFocus;
	private boolean			dimmed;
	private boolean			checked;

	/**
	 * With waitForFocus, focus changes reach onFocusStateChanged only when they come from keys,
	 * not while the device is in touch mode.
	 */
	public BaseButton(Context context, boolean waitForFocus)
	{
		super(context);
		this.waitForFocus = waitForFocus;
		setClickable(true);
		setFocusable(true);
	}

	protected void onFocusStateChanged(boolean focused)
	{
	}

	protected void onPressedStateChanged(boolean pressed)
	{
	}

	protected void onHighlightChanged(boolean highlighted)
	{
	}

	@Override
	public void setPressed(boolean pressed)
	{
		boolean changed = pressed != isPressed();
		super.setPressed(pressed);
		if (changed)
			onPressedStateChanged(pressed);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (!waitForFocus || !isInTouchMode())
			onFocusStateChanged(gainFocus);
	}

	/**
	 * Width for the button's layout params: the larger of the minimum width and the background's.
	 */
	public int getButtonWidth()
	{
		return getSuggestedMinimumWidth();
	}

	public int getButtonHeight()
	{
		return getSuggestedMinimumHeight();
	}

	public void setDimmed(boolean dimmed)
	{
		this.dimmed = dimmed;
		notifyStateChanged(0);
	}

	public boolean isDimmed()
	{
		return dimmed;
	}

	/**
	 * The "light is on" look, shown through the activated drawable state.
	 */
	public void setActive(boolean active)
	{
		setActivated(active);
		notifyStateChanged(0);
	}

	/**
	 * A highlight that stays until cleared, such as the menu button's while the panel is open.
	 */
	public void setChecked(boolean checked)
	{
		if (this.checked != checked)
		{
			this.checked = checked;
			setSelected(checked);
			onHighlightChanged(checked);
			notifyStateChanged(0);
		}
	}

	/**
	 * Redraws the button after a state change; every kind of change redraws the same way.
	 */
	public void notifyStateChanged(int what)
	{
		refreshDrawableState();
		invalidate();
	}

	public void release()
	{
		setOnClickListener(null);
		clearAnimation();
	}
}
