/*
 * A centred, semi-transparent text label that stays up until dismiss records it as seen.
 * shouldShow and dismiss share the "hint_seen" flag in the given preferences: shouldShow reads it
 * with a default of false, so the hint appears on a fresh install, and dismiss sets it before it
 * removes the view.
 */
package org.solbetro.flashlight.views.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.PackageUtils;

import org.solbetro.flashlight.R;

/**
 * First-run hint over the colour light that tells how to change the colour and the brightness.
 * It goes away for good on the first touch the light handles.
 */
public final class HintView extends TextView {
    private final SharedPreferences prefs;

    public HintView(Context context, SharedPreferences prefs, DisplayHelper displayHelper) {
        super(context);
        this.prefs = prefs;
        // How to change the colour (a tap) and the brightness (a drag).
        setText(context.getString(R.string.cl_cog));
        displayHelper.setTextSize(this, 20);
        setTextColor(0xFFEEEEEE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x99000000);
        int padding = displayHelper.scale(15);
        setPadding(padding, padding, padding, padding);
        // The params are built for a RelativeLayout parent, the same kind of layout that dismiss
        // removes the view from.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    /**
     * Static, so callers can decide before they build the view.
     */
    public static boolean shouldShow(SharedPreferences prefs) {
        return !prefs.getBoolean("hint_seen", false);
    }

    public final void dismiss(RelativeLayout layout) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hint_seen", true);
        // The flag is saved before the view is removed; the layout passed in must be the one that
        // holds this view for removeView to take it out.
        PackageUtils.save(editor);
        layout.removeView(this);
    }
}
