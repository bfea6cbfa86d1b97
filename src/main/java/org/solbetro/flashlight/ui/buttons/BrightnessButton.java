/*
 * Draws a brightness control as one layered background: a tinted icon, a thin divider bar and a
 * row of two or three small level squares, each square lit or hidden by alpha alone. setLevel
 * lights the squares up to the chosen level and announces the change for accessibility. setDimmed
 * fades every layer and reapplies the level with the new square alpha. Pressed, focused,
 * highlighted and dimmed states all feed updateIconColor, which picks the icon's multiply tint and
 * alpha.
 */
package org.solbetro.flashlight.ui.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.misc.buttons.BaseButton;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.compat.CompatBase;
import org.solbetro.flashlight.misc.DrawableFactory;
import org.solbetro.flashlight.misc.StyleApplier;
import org.solbetro.flashlight.ui.controls.ControlButton;
import org.solbetro.flashlight.views.BaseFlashlightView;

public class BrightnessButton extends BaseButton implements StyleApplier
{
    /**
     * Returns null for level zero or below. With only two levels, level 2 is the top one, so it
     * gets the same label as level 3; any level above 3 also reaches the high label through
     * default.
     */
    public static String levelLabel(final Context context, final int level, final int levels) {
        if(level <= 0) return null;
        int label;
        switch(level) {
            default:
            case 3:
                label = R.string.brc_h;
                break;
            case 2:
                label = levels == 2? R.string.brc_h : R.string.brc_n;
                break;
            case 1:
                label = R.string.brc_l;
                break;
        }
        return context.getString(label);
    }

    final int size;
    final int width;
    private int level;
    /**
     * Alpha given to lit level squares; setDimmed lowers it and applyLevel applies it.
     */
    private int iconAlpha = 255;

    private Drawable background;
    private ShapeDrawable bar;
    private Drawable icon;
    private final int levelCount;
    /**
     * levelHighIcon stays null when the button is built with two levels, so every use checks for
     * null first.
     */
    private Drawable levelLowIcon;
    private Drawable levelMidIcon;
    private Drawable levelHighIcon;

    @SuppressLint("RtlHardcoded")
    public BrightnessButton(Context context, DisplayHelper DH, boolean high, final int height, final CompatBase COMPAT) {
        super(context, false);
        final int BASE = DH.scale(36);
        final boolean rtl = LayoutHelper.isRtl();
        // size is the horizontal extent, since icon and level insets are measured across it, and
        // width is the vertical one; getButtonWidth and getButtonHeight return them that way.
        size = height;
        width = BASE + DH.scale(20);
        background = ControlButton.createIconDrawable(context, DH);
        icon = DH.getDrawable(R.drawable.brightness_icon);
        // Centres the BASE-high background in the taller button; an odd remainder goes to the
        // bottom inset.
        final int insetY = (width - BASE) / 2;
        final InsetDrawable background = new InsetDrawable(this.background, 0, insetY, 0, width - BASE - insetY);
        final int iconY = (BASE - icon.getIntrinsicHeight()) / 2;
        final int iconBottom = BASE - icon.getIntrinsicHeight() - iconY;
        // the vertical margin is also used as the horizontal margin on the icon's leading side
        final int iconLeft = rtl? (size - icon.getIntrinsicWidth() - iconY) : iconY;
        final int iconRight = rtl? iconY : (size - icon.getIntrinsicWidth() - iconY);
        final InsetDrawable iconD = new InsetDrawable(icon, iconLeft, iconY, iconRight, iconBottom);

        final int barPadding = DH.scale(4);
        final int barHeight = BASE - (barPadding * 2);
        final int barY = (barHeight) / 2;
        final int barWidth = ScreenHelper.dp(1);
        // The bar ends where the icon and its two margins end; barXR is the mirrored offset used
        // for right-to-left layouts.
        final int barX = icon.getIntrinsicWidth() + (iconY * 2) - barWidth;
        final int barXR = size - barWidth - barX;
        final int barLeft = rtl? barXR : barX;
        final int barRight = rtl? barX : barXR;
        bar = new ShapeDrawable(new RectShape());
        bar.getPaint().setColor(0xFF404040);
        final InsetDrawable barD = new InsetDrawable(bar, barLeft - iconLeft, barY - (iconY + insetY), barRight - iconRight, (barHeight - barY) - ((width - BASE - insetY) + iconBottom));

        final int levelsWidth = size - (barX + barWidth);
        final int levelPadding = DH.scale(9);
        final int levelSize = DH.scale(ScreenHelper.isLargeScreen()? 18 : 16);
        final int levelHeight = BASE - levelPadding;
        final int levelY = levelHeight / 2;
        levelCount = high? 3 : 2;
        final int levelGap = DH.scale(4);
        // Centres the row of squares in the space after the bar: with 100 px left, three 16 px
        // squares and 4 px gaps, the first square starts (100 - 48 - 8) / 2 = 22 px after the bar.
        int levelX = barX + barWidth + (levelsWidth - (levelCount * levelSize) - ((levelCount - 1) * levelGap)) / 2;
        int levelXR = size - (levelX + levelSize);
        int levelDir = levelSize + levelGap;
        // In right-to-left layouts the start and end offsets swap and the step is negated, so
        // later squares follow toward the left.
        if(rtl) {
            final int T = levelX;
            levelX = levelXR;
            levelXR = T;
            levelDir *= -1;
        }
        levelLowIcon = new InsetDrawable(createIcon(DH, levelSize, levelPadding), levelX - barLeft, levelY - barPadding, levelXR - barRight, (levelHeight - levelY) - barPadding);
        // Shifts by one step (square size plus gap) with opposite left and right insets, which
        // keeps the square's width unchanged.
        levelMidIcon = new InsetDrawable(createIcon(DH, levelSize, levelPadding), levelDir, 0, -levelDir, 0);
        final Drawable[] D;
        if(high) {
            levelHighIcon = new InsetDrawable(createIcon(DH, levelSize, levelPadding), levelDir, 0, -levelDir, 0);
            // Array order is drawing order: background first, then icon and bar, with the level
            // squares on top.
            D = new Drawable[] { background, iconD, barD, levelLowIcon, levelMidIcon, levelHighIcon };
        } else D = new Drawable[] { background, iconD, barD, levelLowIcon, levelMidIcon };
        DisplayHelper.setBackground(this, COMPAT.wrapRipple(new LayerDrawable(D), width - BASE, DH.scale(5)));

        AccessibilityHelper.setContentDescription(this, R.string.wc_br, new Object[0]);
        notifyStateChanged(1);
    }

    private Drawable createIcon(final DisplayHelper DH, final int w, final int h) {
        return DrawableFactory.create(getContext(), DH, DH.scale(2), new int[] { 0xFF000000, 0xFF707070 }, 0xFF353535, true, w, h);
    }

    @SuppressWarnings("deprecation")
    private void applyLevel(final int N, final boolean now) {
        levelLowIcon.setAlpha(iconAlpha);
        switch(N) {
            case 3:
                levelMidIcon.setAlpha(iconAlpha);
                if(levelHighIcon != null) levelHighIcon.setAlpha(iconAlpha);
                break;
            case 2:
                levelMidIcon.setAlpha(iconAlpha);
                if(levelHighIcon != null) levelHighIcon.setAlpha(0);
                break;
            default:
                levelMidIcon.setAlpha(0);
                if(levelHighIcon != null) levelHighIcon.setAlpha(0);
                break;
        }
        // level still holds the previous value here, so moving from level 0 to a first level makes
        // no announcement.
        if(level > 0 && !now) AccessibilityHelper.announce((View)getParent(), levelLabel(getContext(), N, levelCount));
        level = N;
        notifyStateChanged(1);
    }

    @Override
    public final void apply(DisplayHelper DH, boolean play) {
    }

    @Override
    public final int getButtonWidth() {
        return size;
    }

    @SuppressWarnings("deprecation")
    private void updateIconColor(final boolean on, final boolean D, final boolean P) {
        final int color;
        final int alpha;
        if(BaseFlashlightView.isLollipop()) {
            if(D) {
                color = 0xFFDADADA;
                alpha = 255;
            } else {
                color = 0;
                alpha = 255;
            }
        } else if(on) {
            if(P) {
                color = 0xEEE6BE60;
                alpha = 130;
            } else {
                if(D) {
                    color = 0xFFE4E4E4;
                    alpha = 255;
                } else {
                    color = 0xFF444444;
                    alpha = 255;
                }
            }
        } else {
            if(P) {
                color = 0xEEE6BE60;
                alpha = 255;
            } else {
                if(D) {
                    color = 0xFFDADADA;
                    alpha = 255;
                } else {
                    color = 0;
                    alpha = 255;
                }
            }
        }
        if(color != 0) {
            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            icon.setAlpha(alpha);
        } else {
            icon.clearColorFilter();
            icon.setAlpha(110);
        }
        invalidate();
    }

    @Override
    protected final void onFocusStateChanged(boolean P) {
        updateIconColor(false, isDimmed(), P);
    }

    @Override
    public final int getButtonHeight() {
        return width;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void setDimmed(final boolean D) {
        super.setDimmed(D);
        // Fades the background and bar directly and stores the square alpha in iconAlpha, then
        // reapplies the current level silently so the lit squares pick up the new alpha.
        if(D) {
            background.setAlpha(12);
            bar.setAlpha(12);
            iconAlpha = 20;
        } else {
            background.setAlpha(255);
            bar.setAlpha(255);
            iconAlpha = 255;
        }
        applyLevel(level, true);
        // isFocused supplies P, so a focused button keeps its focus tint when dimming changes.
        updateIconColor(false, D, isFocused());
    }

    @Override
    protected final void onPressedStateChanged(boolean P) {
        updateIconColor(true, isDimmed(), P);
    }

    @Override
    protected final void onHighlightChanged(boolean P) {
        // Highlight uses the same tint as focus.
        onFocusStateChanged(P);
    }

    protected final String getLevelLabel() {
        return levelLabel(getContext(), level, levelCount);
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(final int N) {
        applyLevel(N, false);
    }
}
