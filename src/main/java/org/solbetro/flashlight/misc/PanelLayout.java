/*
 * Lays out three buttons in a panel and draws a faint triangular sheen over it. The constructor
 * sets margins from the bottom bar height and builds a vertical content column, plus a nested
 * centred row when BaseLight.isSupported(). It then calls updateLayout, and refreshLayout later
 * switches between a single column and a split arrangement. Each rebuild detaches the buttons,
 * re-wraps them, adjusts this view's margins and padding and passes the arrangement flag to each
 * button's StyleApplier.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.ScreenHelper;
import org.solbetro.flashlight.views.BaseFlashlightView;
import org.solbetro.flashlight.views.BaseLight;

public final class PanelLayout extends LinearLayout
    {
    private final DisplayHelper helper;
    private final View firstView;
    private final View secondView;
    private final View thirdView;
    /**
     * One scaled unit; the sheen's top edge sits at offsetPx + 1.
     */
    private final int offsetPx;
    /**
     * Shared with the ShadowDrawable and used again for the sheen in dispatchDraw.
     */
    private final Paint paint;
    private final Path path = new Path();
    private boolean hidden;
    /**
     * True when BaseLight is supported or on Lollipop; only then does refreshLayout rebuild the
     * children and margins.
     */
    private final boolean largeScreen;

    /**
     * outerRow and innerRow exist only when BaseLight.isSupported(); the null checks below depend
     * on that.
     */
    private RelativeLayout outerRow;
    private RelativeLayout innerRow;
    private ShadowDrawable indicator;
    private LinearLayout contentColumn;

    public PanelLayout(final BaseLight flashlight, final DisplayHelper helper, final boolean initialHidden,
                       final View btnFlash, final View btnClose, final View btnOptions)
        {
        super(flashlight.getContext());
        this.helper = helper;

        final Context ctx = getContext();

        offsetPx = helper.scale(1);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        this.firstView = btnFlash;
        this.secondView = btnClose;
        this.thirdView = btnOptions;

        // A real id is needed because addBelow places thirdView below firstView by this id.
        btnFlash.setId(DeviceUtils.generateViewId());

        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Example: with needsExtraMargin false and a bar height of H, the top margin becomes H
        // minus 20 scaled units.
        p.bottomMargin = flashlight.getBottomBarHeight();
        if (ScreenHelper.needsExtraMargin())
            {
            p.bottomMargin += helper.scale(10);
            p.topMargin = p.bottomMargin - helper.scale(30);
            }
        else
            p.topMargin = p.bottomMargin - helper.scale(20);

        setLayoutParams(p);

        largeScreen = BaseLight.isSupported() || BaseFlashlightView.isLollipop();
        if (largeScreen)
            {
            // On large screens the top margin matches the bottom margin instead of being smaller.
            p.topMargin = p.bottomMargin;
            if (BaseLight.isSupported())
                {
                outerRow = new RelativeLayout(ctx);
                outerRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
                addView(outerRow);

                innerRow = new RelativeLayout(ctx);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                innerRow.setLayoutParams(params);
                outerRow.addView(innerRow);
                }

            // The third argument is true only when outerRow was built.
            indicator = new ShadowDrawable(helper, paint, outerRow != null);
            }

        contentColumn = new LinearLayout(ctx);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        addView(contentColumn);

        setHidden(false);
        // initialHidden is passed as twoRows, and force makes this first arrangement run even when
        // largeScreen is false.
        updateLayout(initialHidden, true);
        }

    private static void detach(final View v)
        {
        // A view can have only one parent, so each button is removed from its old wrapper before
        // it is added again.
        if (v.getParent() != null)
            ((ViewGroup) v.getParent()).removeView(v);
        }

    /**
     * Every button given to the constructor must implement StyleApplier, or this cast throws
     * ClassCastException.
     */
    private void applyStyle(final View v, final boolean on)
        {
        ((StyleApplier) v).apply(helper, on);
        }

    /**
     * Wraps v in a new weight-1 RelativeLayout and centres it there; v must already have layout
     * params, whose width and height are copied. Old wrappers are dropped by
     * contentColumn.removeAllViews in updateLayout.
     */
    private static void addCentered(final LinearLayout parent, final View v)
        {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                v.getLayoutParams().width, v.getLayoutParams().height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(params);

        final RelativeLayout rl = new RelativeLayout(v.getContext());
        rl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));

        parent.addView(rl);

        rl.addView(v);
        }

    /**
     * Adds v horizontally centred to parent; referenceId 0 leaves it at the top, otherwise it goes
     * below that view, and a positive margin is applied above and below it.
     */
    private static void addBelow(final RelativeLayout parent, final View v, final int referenceId, final int margin)
        {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                v.getLayoutParams().width, v.getLayoutParams().height);
        if (referenceId != 0)
            params.addRule(RelativeLayout.BELOW, referenceId);
        if (margin > 0)
            params.bottomMargin = params.topMargin = margin;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v.setLayoutParams(params);
        parent.addView(v);
        }

    @SuppressWarnings("SuspiciousNameCombination")
    private void updateLayout(final boolean twoRows, final boolean force)
        {
        // The highlight follows twoRows on every call, even when the children are not rebuilt.
        if (indicator != null)
            indicator.setHighlighted(twoRows);

        // When neither holds, as for refreshLayout on small screens, the buttons stay where the
        // constructor put them.
        if (largeScreen || force)
            {
            if (innerRow != null)
                innerRow.removeAllViews();
            contentColumn.removeAllViews();

            detach(firstView);
            detach(secondView);
            detach(thirdView);

            if (twoRows)
                {
                // Split arrangement: firstView and thirdView stack in the centred innerRow, 10
                // scaled units apart, while secondView sits alone in contentColumn.
                if (outerRow != null)
                    {
                    outerRow.setVisibility(View.VISIBLE);
                    addBelow(innerRow, firstView, 0, 0);
                    addCentered(contentColumn, secondView);
                    addBelow(innerRow, thirdView, firstView.getId(), helper.scale(10));
                    LayoutHelper.setPadding(contentColumn, 0, 0, helper.scale(50), 0);
                    }
                else
                    {
                    // Without outerRow, twoRows still puts all three buttons in the single column.
                    addCentered(contentColumn, firstView);
                    addCentered(contentColumn, secondView);
                    addCentered(contentColumn, thirdView);
                    }
                if (largeScreen)
                    {
                    // The cast relies on the RelativeLayout.LayoutParams installed by the
                    // constructor; any other params type would throw here.
                    final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
                    // The else branch only runs below SDK 4.
                    if (isSdkAtLeastDonut())
                        {
                        p.leftMargin = p.rightMargin = 0;
                        p.topMargin = p.bottomMargin = helper.scale(65);
                        LayoutHelper.setPadding(this, 0, 0, 0, 0);
                        }
                    else
                        {
                        p.leftMargin = p.rightMargin = 0;
                        p.topMargin = p.bottomMargin = helper.scale(35);

                        if (BaseFlashlightView.isLollipop())
                            LayoutHelper.setPadding(this, 0, 0, 0, 0);
                        }
                    setLayoutParams(p);
                    }
                }
            else
                {
                if (largeScreen)
                    {
                    final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();
                    if (isSdkAtLeastDonut())
                        {
                        // Example: a single row on SDK 4 or above gets 70 scaled units of side
                        // margin, no top or bottom margin and 50 scaled units of padding.
                        p.leftMargin = p.rightMargin = helper.scale(70);
                        p.topMargin = p.bottomMargin = 0;

                        final int n = helper.scale(50);
                        LayoutHelper.setPadding(this, 0, n, 0, n);
                        }
                    else
                        {
                        p.leftMargin = p.rightMargin = helper.scale(BaseFlashlightView.isLollipop() ? 10 : 30);
                        p.topMargin = p.bottomMargin = 0;

                        if (BaseFlashlightView.isLollipop())
                            {
                            final int n = helper.scale(40);
                            LayoutHelper.setPadding(this, 0, n, 0, n);
                            }
                        }
                    setLayoutParams(p);
                    }

                if (outerRow != null)
                    {
                    outerRow.setVisibility(View.GONE);
                    LayoutHelper.setPadding(contentColumn, 0, 0, 0, 0);
                    }

                addCentered(contentColumn, firstView);
                addCentered(contentColumn, secondView);
                addCentered(contentColumn, thirdView);
                }

            // Buttons get the true style flag only in the split arrangement, which needs outerRow.
            final boolean focused = outerRow != null && twoRows;
            applyStyle(firstView, focused);
            applyStyle(secondView, focused);
            applyStyle(thirdView, focused);
            }
        }

    private static boolean isSdkAtLeastDonut()
        {
        return DeviceUtils.getSdkVersion() >= 4;
        }

    public void setHidden(final boolean h)
        {
        hidden = h;
        // A hidden panel loses the indicator background; dispatchDraw also checks hidden.
        if (indicator != null)
            DisplayHelper.setBackground(this, h ? null : indicator);
        }

    public void refreshLayout(final boolean twoRows)
        {
        updateLayout(twoRows, false);
        }

    @Override
    protected void dispatchDraw(final Canvas c)
        {
        // Children are drawn first, so the sheen lies on top of them.
        super.dispatchDraw(c);

        if (indicator != null && !hidden)
            {
            // Triangle from the top-left corner, across to 70% (80% on Lollipop) of getRight() and
            // down to half of getBottom(). Example: getRight() 1000 and getBottom() 600 give
            // corners at (0, offsetPx+1), (700, offsetPx+1) and (0, 300).
            path.reset();
            path.moveTo(0, offsetPx + 1);
            path.lineTo(ScreenHelper.multiply(getRight(), BaseFlashlightView.isLollipop() ? 0.8f : 0.7f), offsetPx + 1);
            path.lineTo(0, ScreenHelper.multiply(getBottom(), 0.5f));
            path.close();

            // White with a low alpha, fading to an almost transparent white at half height.
            final int shadowColor = BaseFlashlightView.isLollipop() ? 0x09ffffff : 0x11ffffff;
            // The shared Paint's alpha is reset to fully opaque so that only the gradient colours
            // set the transparency.
            paint.setAlpha(255);

            final Shader shader = new LinearGradient(0, offsetPx + 1, 0, ScreenHelper.multiply(getBottom(), 0.5f),
                    shadowColor, 0x01ffffff, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            c.drawPath(path, paint);
            }
        }
    }
