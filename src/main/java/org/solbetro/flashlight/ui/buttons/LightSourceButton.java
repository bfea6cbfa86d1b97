/*
 * Each button works out its grid slot from position, maxVisible and spacing and is laid out by
 * margins in a RelativeLayout; any move is shown as translation away from that slot. While
 * sorting, position stays the stored slot and target is the slot it will take; drag asks
 * LightSources, through LightSourcesUpdateTask, to shift the others, and applyMove stores the
 * order. onLongClick starts the editing, touch events then drag and drop the button, and
 * exitEditMode restores the overlay, scrolling and selection.
 */
package org.solbetro.flashlight.ui.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.misc.buttons.BaseButton;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.views.BaseFlashlightView;
import org.solbetro.flashlight.views.LightSources;
import org.solbetro.flashlight.views.LightSourcesUpdateTask;

/**
 * One light of the light-source list: the entry's icon with its name below, placed in a grid of
 * maxVisible columns by its 1-based position. A long press lifts it for sorting: it follows the
 * finger, the others make room, and on release the new order is stored. Until a touch elsewhere
 * ends the sorting it stays selected.
 */
public class LightSourceButton extends BaseButton implements View.OnLongClickListener
{
    private final LightSources lightSources;
    private final DataEntry entry;
    private final Drawable icon;
    private final String label;
    private final Drawable background;
    private final Drawable pressedBackground;
    private final Drawable focusedBackground;
    private final TextPaint textPaint;
    private final Paint borderPaint;
    private final int width;
    private final int height;
    private final int iconSize;
    private final int iconTop;
    /**
     * Used both as the reported extra room and as the label's side margin: the text may use the
     * width minus lift on each side.
     */
    private final int lift;
    private final boolean unavailable;
    /**
     * Starts at 1 so the slot maths never takes a remainder by zero before setPosition runs.
     */
    private int maxVisible = 1;
    private int spacing;
    /**
     * 1-based; 0 means not yet placed, so the first setPosition does not animate.
     */
    private int position;
    private int target;
    private boolean highlighted;
    private boolean lifted;
    /**
     * editing marks this as the button being sorted, dragging that a finger is moving it;
     * touchDown is kept even outside editing, so a long press knows whether to start dragging at
     * once.
     */
    private boolean editing;
    private boolean dragging;
    private boolean touchDown;
    /**
     * Raw screen coordinates of the last touch event; onLongClick has no event of its own and
     * takes them as the drag origin.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * Translation at the start of a drag, so the drag continues from where the button is shown.
     */
    private float startX;
    private float startY;

    public LightSourceButton(LightSources lightSources, DataEntry entry) {
        super(lightSources.getContext(), true);
        this.lightSources = lightSources;
        this.entry = entry;
        Context context = getContext();
        DisplayHelper dh = lightSources.getUiHelper();
        width = dh.scale(84);
        height = dh.scale(96);
        iconSize = dh.scale(48);
        iconTop = dh.scale(10);
        lift = dh.scale(8);
        icon = entry.loadIcon(context, dh);
        label = entry.getName(context);
        // Anything but 2 cannot be opened as it is (plugin missing, on SD card, needs an update).
        unavailable = entry.getAvailability() != 2;
        background = dh.getDrawable(R.drawable.list_bg_item);
        pressedBackground = dh.getDrawable(R.drawable.list_bg_pressed);
        focusedBackground = dh.getDrawable(R.drawable.list_bg_focused);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dh.scale(13));
        textPaint.setColor(0xFFEEEEEE);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dh.scale(2));
        borderPaint.setColor(LightSources.activeColor);
        setContentDescription(label);
        setOnLongClickListener(this);
    }

    @Override
    public final int getButtonWidth() {
        return width;
    }

    @Override
    public final int getButtonHeight() {
        return height;
    }

    public final DataEntry getEntry() {
        return entry;
    }

    public final String getEntryId() {
        return entry.getRefName();
    }

    public final boolean isUnavailable() {
        return unavailable;
    }

    /**
     * The extra room a lifted button needs beyond its slot.
     */
    public final int getPadding() {
        return lift;
    }

    /**
     * Width taken by the buttons after the first in a row of count.
     */
    public final int getRowWidth(int count) {
        // Example: width 84, spacing 10 and count 3 give 2 × 94 = 188.
        return count > 1 ? (count - 1) * (width + spacing) : 0;
    }

    private int getSlotX(int pos) {
        // Column (pos - 1) % maxVisible times the pitch; e.g. pos 5 with 4 columns is column 0, x
        // 0.
        return ((pos - 1) % maxVisible) * (width + spacing);
    }

    private int getSlotY(int pos) {
        // Row (pos - 1) / maxVisible; pos 5 with 4 columns, height 96 and spacing 10 is row 1, y
        // 106.
        return ((pos - 1) / maxVisible) * (height + spacing);
    }

    /**
     * Slots count from the start edge, so in RTL a move to the right is a negative slot offset.
     */
    private static int getDirection() {
        return LayoutHelper.isRtl() ? -1 : 1;
    }

    /**
     * Icon bounds in the light-source view, left to right as in LTR (the hint mirrors them itself
     * for RTL).
     */
    public final int getIconX() {
        return lightSources.getScrollViewLeft() + getSlotX(position) + (width - iconSize) / 2;
    }

    public final int getIconY() {
        // Subtracting scrollY gives where the icon is seen, not where it lies in the scrolled
        // content.
        return lightSources.getButtonRowTop() + getSlotY(position) - lightSources.getScrollView().getScrollY() + iconTop;
    }

    public final int getIconWidth() {
        return iconSize;
    }

    public final int getIconHeight() {
        return iconSize;
    }

    /**
     * Places the button in slot position of a grid with maxVisible columns. A button that was
     * already placed glides from where it is seen now.
     */
    public final void setPosition(int maxVisible, int position, int spacing) {
        float fromX = 0;
        float fromY = 0;
        // The old slot is still worked out with the old maxVisible and spacing in the fields, the
        // new one with the arguments; adding the current translation starts the glide from where
        // the button is drawn.
        if (this.position > 0) {
            // Example in LTR, width 84, spacing 10, 3 columns: moving from slot 2 to 1 gives fromX
            // 94 - 0 = 94, so it slides in from the right.
            fromX = (getSlotX(this.position) - (((position - 1) % maxVisible) * (width + spacing))) * getDirection() + getTranslationX();
            fromY = getSlotY(this.position) - ((position - 1) / maxVisible) * (height + spacing) + getTranslationY();
        }
        this.maxVisible = maxVisible;
        this.spacing = spacing;
        this.position = position;
        // A newly placed button has no pending move: target equals position.
        target = position;
        // Cancelling the property animation and zeroing translation leaves only the margins,
        // against which the TranslateAnimation below starts.
        animate().cancel();
        setTranslationX(0);
        setTranslationY(0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(LayoutHelper.ALIGN_PARENT_START);
        LayoutHelper.setMarginStart(lp, getSlotX(position));
        lp.topMargin = getSlotY(position);
        setLayoutParams(lp);
        // No animation on the first placement or when the button is already shown at its new slot.
        if (fromX != 0 || fromY != 0) {
            TranslateAnimation anim = new TranslateAnimation(fromX, 0, fromY, 0);
            anim.setDuration(200);
            startAnimation(anim);
        }
    }

    public final int getPosition() {
        return position;
    }

    public final int getTargetPosition() {
        return target;
    }

    /**
     * The slot the button will take when the order is stored. Until then it only glides there.
     */
    public final void setTargetPosition(int target) {
        this.target = target;
        // While the finger moves this button, drag sets its translation itself, so only the other
        // buttons glide.
        if (!dragging) {
            // Example, 3 columns with pitch 94 by 106 in LTR: position 4 with target 3 translates
            // by (188, -106), up one row to the last column.
            animate().translationX((getSlotX(target) - getSlotX(position)) * getDirection())
                    .translationY(getSlotY(target) - getSlotY(position)).setDuration(150);
        }
    }

    public final boolean hasMoved() {
        return target != position;
    }

    /**
     * Holds the pressed look while the chosen light is being opened.
     */
    public final void setPressedState(boolean pressed) {
        setActive(pressed);
    }

    /**
     * highlighted gives the selected frame, lifted the raised look of a button being slid.
     */
    public final void setSlideState(boolean highlighted, boolean animate, boolean lifted) {
        this.highlighted = highlighted;
        if (this.lifted != lifted) {
            this.lifted = lifted;
            float scale = lifted ? 1.1F : 1.0F;
            if (animate) {
                animate().scaleX(scale).scaleY(scale).setDuration(150);
            } else {
                setScaleX(scale);
                setScaleY(scale);
            }
        }
        invalidate();
    }

    /**
     * Shows the button dx pixels left of and dy pixels below its slot.
     */
    public final void setSlideOffset(int dx, int dy, boolean animate) {
        if (animate) {
            // X is negated, so callers pass -x for the translation x they want; drag and
            // resetSlideState both do that.
            animate().translationX(-dx).translationY(dy).setDuration(150);
        } else {
            setTranslationX(-dx);
            setTranslationY(dy);
        }
    }

    /**
     * Back to the target slot, no longer lifted. Does nothing when already there.
     */
    public final void resetSlideState(boolean animate, boolean highlighted) {
        float x = (getSlotX(target) - getSlotX(position)) * getDirection();
        float y = getSlotY(target) - getSlotY(position);
        // Returning when nothing would change avoids restarting an animation for a button already
        // at rest.
        if (!lifted && this.highlighted == highlighted && getTranslationX() == x && getTranslationY() == y) {
            return;
        }
        setSlideState(highlighted, animate, false);
        // x is negated because setSlideOffset negates it again; translation ends at (x, y).
        setSlideOffset((int) -x, (int) y, animate);
    }

    @Override
    public final boolean onLongClick(View view) {
        // While LightSources reports editing, the long press is left unhandled.
        if (lightSources.isEditing()) {
            return false;
        }
        editing = true;
        // If the finger is still down, dragging starts without a second touch, from the point of
        // the long press.
        dragging = touchDown;
        downX = lastX;
        downY = lastY;
        startX = getTranslationX();
        startY = getTranslationY();
        setPressed(false);
        lightSources.setSelectedButton(this);
        lightSources.onButtonHeld(true);
        // Taps anywhere else land on the overlay, which ends the sorting. From API 21 it lies
        // above the top bar too.
        if (BaseFlashlightView.isLollipop()) {
            lightSources.attachOverlay(false);
        }
        lightSources.getOverlayView().setVisibility(View.VISIBLE);
        // The scroll view must not take the finger as a scroll while the button is moved;
        // exitEditMode turns this back on.
        lightSources.getScrollView().setInterceptTouches(false);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Brought to front so the lifted button is drawn above its neighbours as it passes over
        // them.
        bringToFront();
        setSlideState(true, true, true);
        return true;
    }

    /**
     * True while selected and not held by a finger, so a touch elsewhere may end the sorting.
     */
    public final boolean canDismiss() {
        return editing && !dragging;
    }

    public final void exitEditMode() {
        if (editing) {
            // Clearing both flags first makes a second call do nothing.
            editing = false;
            dragging = false;
            if (hasMoved()) {
                // Any slot change not yet stored is stored here, so ending the sorting never loses
                // a move.
                lightSources.applyMove(true, true);
            }
            resetSlideState(true, false);
            lightSources.setSelectedButton(null);
            lightSources.onButtonHeld(false);
            lightSources.getOverlayView().setVisibility(View.GONE);
            if (BaseFlashlightView.isLollipop()) {
                lightSources.detachOverlay();
            }
            lightSources.getScrollView().setInterceptTouches(true);
        }
    }

    /**
     * Follows the finger and, when its centre reaches another slot, lets the buttons in between
     * make room. Reaching the first slot is shown on the hint: that light opens first.
     */
    private void drag(float dx, float dy) {
        // dx and dy are the finger's movement since the drag began; adding startX and startY keeps
        // the offset the button had then.
        float x = startX + dx;
        float y = startY + dy;
        setSlideOffset((int) -x, (int) y, false);
        // Nearest column to where the button is shown; e.g. with 3 columns, pitch 94, position 1
        // dragged 150 px right in LTR gives round(1.6) = 2, which is slot 3 in the first row.
        int column = Math.round((getSlotX(position) + x * getDirection()) / (width + spacing));
        int row = Math.round((getSlotY(position) + y) / (height + spacing));
        // Columns are kept inside the row and rows only above zero; the slot is then capped at the
        // button count, so a drag below the last row lands on the last slot.
        column = Math.max(0, Math.min(maxVisible - 1, column));
        row = Math.max(0, row);
        int slot = Math.max(1, Math.min(lightSources.getButtonCount(), row * maxVisible + column + 1));
        // Only a change of slot posts an update, and posting runs it after this touch event
        // instead of within it.
        if (slot != target) {
            post(new LightSourcesUpdateTask(lightSources, slot));
        }
        lightSources.setHintActive(slot == 1);
    }

    private void drop() {
        dragging = false;
        lightSources.setHintActive(false);
        // Stores the new order; every moved button glides into its new slot.
        if (hasMoved()) {
            lightSources.applyMove(true, true);
        }
        // highlighted stays true, so the button keeps its selected frame after a drop until the
        // sorting ends.
        resetSlideState(true, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded for every event, also before editing starts, because onLongClick reads them.
        lastX = event.getRawX();
        lastY = event.getRawY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDown = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchDown = false;
        }
        // Outside sorting the base class handles taps and long presses as usual.
        if (!editing) {
            return super.onTouchEvent(event);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch on the button that is already selected picks it up again from where
                // it is shown.
                dragging = true;
                downX = lastX;
                downY = lastY;
                startX = getTranslationX();
                startY = getTranslationY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setSlideState(true, true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    drag(lastX - downX, lastY - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    drop();
                }
                break;
        }
        // While editing every event is consumed, so no click is fired.
        return true;
    }

    @Override
    protected final void onFocusStateChanged(boolean focused) {
        invalidate();
    }

    @Override
    protected final void onPressedStateChanged(boolean pressed) {
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Drawable bg;
        // Pressed or activated takes priority; highlighted and focused share the focused
        // background.
        if (isPressed() || isActivated()) {
            bg = pressedBackground;
        } else if (highlighted || isFocused()) {
            bg = focusedBackground;
        } else {
            bg = background;
        }
        bg.setBounds(0, 0, w, h);
        bg.draw(canvas);
        if (highlighted) {
            // Insetting by half the stroke keeps the whole border inside the view, since a stroke
            // is centred on its rectangle.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, w - inset, h - inset, borderPaint);
        }
        // Lights that cannot be opened as they are are drawn faded.
        int alpha = unavailable ? 100 : 255;
        if (icon != null) {
            int left = (w - iconSize) / 2;
            icon.setBounds(left, iconTop, left + iconSize, iconTop + iconSize);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        }
        if (label != null) {
            textPaint.setAlpha(alpha);
            // The label gets the width minus lift on each side and is cut with an ellipsis at its
            // end.
            CharSequence text = TextUtils.ellipsize(label, textPaint, w - lift * 2, TextUtils.TruncateAt.END);
            // Centres the text in the space below the icon: the middle of that space minus the
            // middle of ascent and descent. E.g. at density 1, h 96 and an icon bottom of 58 give
            // a centre of 77.
            float baseline = iconTop + iconSize + (h - iconTop - iconSize) / 2.0F - (textPaint.ascent() + textPaint.descent()) / 2.0F;
            canvas.drawText(text, 0, text.length(), w / 2.0F, baseline, textPaint);
        }
    }

    @Override
    public void release() {
        super.release();
        // Drops the listener and any running animation, so a released button no longer reacts or
        // moves.
        setOnLongClickListener(null);
        animate().cancel();
    }
}
