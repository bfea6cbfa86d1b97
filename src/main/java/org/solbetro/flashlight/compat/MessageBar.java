/*
 * Elevated bar holding a dark background view, two text labels and a chain of end-aligned buttons,
 * with every animation delegated to a CompatBase style. showText fades the primary label in and
 * then, through HideMessageTask, sends timer message 1 delayed 2000 ms; onMessage hides the label,
 * and new text arriving while it is visible restarts the timer. setExpanded and setCollapsed
 * animate background and elevation together, guarded by the visible flag. Buttons keep their
 * addButton order in a list that setButtonAttached uses to reconnect the chain.
 */
package org.solbetro.flashlight.compat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.MessageListener;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.TimerHandler;

import java.util.ArrayList;

public final class MessageBar extends RelativeLayout implements MessageListener {

    private final View background;
    /**
     * Starts true to match the elevation set in the constructor, so setExpanded does nothing until
     * setCollapsed has run.
     */
    private boolean visible = true;

    private TextView primaryText;
    private TextView secondaryText;

    /**
     * Built with this bar as its MessageListener; only message 1, the hide timer, is used.
     */
    private final TimerHandler handler;

    private final float elevation;

    private final CompatBase style;
    private final DisplayHelper metrics;

    /**
     * Buttons in insertion order, index 0 at the parent end; detaching a view leaves it in the
     * list.
     */
    private ArrayList buttons;

    public MessageBar(Context context, CompatBase style, DisplayHelper metrics, float elevation) {
        super(context);

        this.elevation = elevation;

        DisplayHelper.setElevation(this, elevation);

        style.setOutline(this);

        background = new View(context);
        background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        background.setWillNotDraw(true);
        background.setBackgroundColor(0xFF212121);
        addView(background);

        this.style = style;
        this.metrics = metrics;

        this.buttons = new ArrayList<View>();

        primaryText = createLabel(context, false);
        addView(primaryText);

        secondaryText = createLabel(context, true);
        addView(secondaryText);

        handler = new TimerHandler(this);
    }

    private static TextView createLabel(Context context, boolean small) {
        boolean largeScreen = ScreenHelper.isLargeScreen();
        // Both labels share this size in pixels, dp(22) on large screens and dp(20) otherwise; the
        // small flag only affects alignment.
        int textSize = largeScreen ? 22 : 20;

        TextView text = new TextView(context);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenHelper.dp(textSize));
        text.setTypeface(null, Typeface.BOLD);
        text.setTextColor(Color.GRAY);
        text.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Only the primary label on a small screen is start-aligned; in every other case the label
        // is centred horizontally.
        lp.addRule((!largeScreen && !small) ? LayoutHelper.ALIGN_PARENT_START : RelativeLayout.CENTER_HORIZONTAL);

        LayoutHelper.setMarginStart(lp, ScreenHelper.dp(10));

        text.setLayoutParams(lp);

        return text;
    }

    private void layoutButton(RelativeLayout.LayoutParams lp, int index) {
        // Each later button sits at the start of the one before it, overlapping it by dp(6)
        // through the negative end margin: with A, B, C in a left-to-right layout, A is at the
        // parent end, B left of A and C left of B.
        if (index > 0) {
            lp.addRule(LayoutHelper.START_OF, ((View) buttons.get(index - 1)).getId());
            LayoutHelper.setMarginEnd(lp, ScreenHelper.dp(-6));
        } else {
            lp.addRule(LayoutHelper.ALIGN_PARENT_END);
        }

        lp.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    final void scheduleHide() {
        // Cancelling first makes repeated calls restart the 2000 ms wait instead of stacking
        // messages.
        cancelHide();
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    private void cancelHide() {
        handler.removeMessages(1);
    }

    public final void hideText() {
        cancelHide();
        if (primaryText.getVisibility() == View.VISIBLE)
            style.fadeOut(metrics, primaryText);
    }


    @Override
    public final void onMessage(Message msg, int id) {
        hideText();
    }

    public final void addButton(View view) {
        // A generated id is needed because the next button refers to this one through START_OF.
        view.setId(DeviceUtils.generateViewId());

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp == null)
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int insertAt = buttons.size();
        layoutButton(lp, insertAt);

        view.setLayoutParams(lp);

        buttons.add(view);
        addView(view);

        // The first button is moved to the top of the drawing order so that the next button's
        // overlap does not cover it.
        if (insertAt > 0)
            ((View) buttons.get(0)).bringToFront();
    }

    public final void showText(String text) {
        primaryText.setText(text);

        // A visible label only restarts the timer; a hidden label cancels any pending hide and
        // fades in, and the fade's end action schedules the hide.
        if (primaryText.getVisibility() == View.VISIBLE) {
            scheduleHide();
        } else {
            cancelHide();
            style.fadeInThen(metrics, primaryText, new HideMessageTask(this));
        }
    }

    public final void showSecondaryText(String text, int color) {
        secondaryText.setText(text);
        // Colour 0 means the default grey; the secondary label has no auto-hide timer.
        secondaryText.setTextColor(color == 0 ? Color.GRAY : color);
        
        if (secondaryText.getVisibility() != View.VISIBLE)
            style.slideVertical(metrics, secondaryText, true);
    }

    public final void setExpanded(boolean animate) {
        // The flag makes repeated calls no-ops, so animateElevation never runs twice in a row for
        // the same direction.
        if (!visible) {
            visible = true;
            style.animateElevation(true, this, background, elevation, animate);
        }
    }

    public final void setButtonAttached(boolean attached, View button) {
        // Returns early when the button already has, or already lacks, a parent as requested.
        if ((attached && button.getParent() != null) || (!attached && button.getParent() == null))
            return;

        int index = buttons.indexOf(button);

        if (index != -1) {
            boolean hasNext = buttons.size() > (index + 1);

            if (attached)
                addView(button);
            else
                removeView(button);

            if (hasNext) {
                View next = (View) buttons.get(index + 1);

                RelativeLayout.LayoutParams newLP;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) next.getLayoutParams();
                // The new params keep only the size, so the old rules and margins are dropped
                // before layoutButton adds new ones.
                newLP = new RelativeLayout.LayoutParams(lp.width, lp.height);

                // With A, B, C, detaching B re-anchors C at index 1, to the start of A; attaching
                // B again anchors C at index 2, to the start of B.
                if (attached)
                    layoutButton(newLP, index + 1);
                else
                    layoutButton(newLP, index);

                next.setLayoutParams(newLP);
            }
        }
    }

    public final void hideSecondaryText() {
        if (secondaryText.getVisibility() == View.VISIBLE)
            style.slideVertical(metrics, secondaryText, false);
    }

    public final void setCollapsed(boolean animate) {
        if (visible) {
            visible = false;
            style.animateElevation(false, this, background, elevation, animate);
        }
    }
}
