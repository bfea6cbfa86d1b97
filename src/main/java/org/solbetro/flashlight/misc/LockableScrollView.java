/*
 * A ScrollView that can stop intercepting touch events, which leaves them to its children, and
 * that reports each new vertical scroll offset to an optional ScrollListener.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class LockableScrollView extends ScrollView
    {
    private ScrollListener scrollListener;
    private boolean interceptTouches = true;

    public LockableScrollView(final Context ctx)
        {
        super(ctx);
        }

    public void setScrollListener(final ScrollListener s)
        {
        scrollListener = s;
        }

    public void setInterceptTouches(final boolean intercept)
        {
        interceptTouches = intercept;
        }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
        {
        // With interception off this returns false, so scroll gestures are never taken from the
        // children.
        return interceptTouches ? super.onInterceptTouchEvent(ev) : false;
        }

    @Override
    protected void onScrollChanged(final int l, final int t, final int ol, final int ot)
        {
        super.onScrollChanged(l, t, ol, ot);
        // t is the new vertical offset.
        if (scrollListener != null)
            scrollListener.onScrolled(t);
        }
    }
