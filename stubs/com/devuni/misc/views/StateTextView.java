// Stand-in for the maker's com.devuni.misc.views.StateTextView library class, written from this app's calls.
package com.devuni.misc.views;

import android.content.Context;
import android.graphics.Rect;
import android.widget.TextView;

/**
 * A clickable text button that reports press changes to setPressedState and follows the focus
 * mode of its panel. A non-zero style makes it go dark while the focus mode is on.
 */
public class StateTextView extends TextView
{
	private final boolean	waitForFocus;
	private boolean			focusMode;
	private int				style;

	/**
	 * With waitForFocus, focus changes repaint the press state only when they come from keys, not
	 * while the device is in touch mode.
	 */
	public StateTextView(Context context, boolean waitForFocus)
	{
		super(context);
		this.waitForFocus = waitForFocus;
		setClickable(true);
		setFocusable(true);
	}

	protected void setPressedState(boolean pressed)
	{
	}

	@Override
	public void setPressed(boolean pressed)
	{
		boolean changed = pressed != isPressed();
		super.setPressed(pressed);
		if (changed)
			setPressedState(pressed);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!waitForFocus || !isInTouchMode())
			setPressedState(focused);
	}

	public void setFocusMode(boolean focusMode)
	{
		this.focusMode = focusMode;
	}

	public void setStyle(int style)
	{
		this.style = style;
	}

	public boolean isDarkMode()
	{
		return focusMode && style != 0;
	}

	/**
	 * Width for the view's layout params: the larger of the minimum width and the background's.
	 */
	public int getButtonWidth()
	{
		return getSuggestedMinimumWidth();
	}

	public int getButtonHeight()
	{
		return getSuggestedMinimumHeight();
	}

	public void release()
	{
		setOnClickListener(null);
		clearAnimation();
	}
}
