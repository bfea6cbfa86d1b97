/*
 * Lollipop versions of the CompatBase hooks, built on property animators, RippleDrawable, view
 * elevation and outline providers. Each animation plays alpha together with a translation or
 * elevation, mostly for 150 ms, and attaches a listener class that sets visibility at start or end
 * or runs a callback. animateSlide supplies the shared fade-and-slide used by fadeOut, fadeInThen
 * and slideVertical. The two ripple wrappers keep the content drawable as the ripple's layer and
 * build a rounded or oval mask sized by the given padding.
 */
package org.solbetro.flashlight.compat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.ScreenHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CuttingEdge extends CompatBase {

    private static void animateSlide(AnimatorSet set, DisplayHelper metrics, View view, boolean show, boolean vertical) {
        int offset = metrics.scale(10);
        String name = vertical ? "translationY" : "translationX";
        // A horizontal offset is negated in right-to-left layouts so the slide mirrors; vertical
        // slides never flip.
        if (!vertical && LayoutHelper.isRtl())
            offset *= -1;

        // Show animates alpha 0 to 1 and translation from -offset to 0; hide runs 1 to 0 and 0 to
        // -offset, so the view enters and leaves on the same side. If metrics.scale(10) returns
        // 20, a left-to-right show moves from -20 to 0.
        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", new float[] {
                        show ? 0 : 1,
                        show ? 1 : 0
                }), ObjectAnimator.ofFloat(view, name, new float[] {
                        show ? -offset : 0,
                        show ? 0 : -offset
                })
        );

        set.setDuration(150);
    }
    
    @Override
    public final float getElevation() {
        return ScreenHelper.dp(8);
    }

    @Override
    public final int getActionBarHeight(Context context) {
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        // Returns -1 when the theme has no actionBarSize; the TypedArray is recycled once the
        // value has been read.
        int actionBarHeight = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();
        return actionBarHeight;
    }

    @Override
    public final Drawable wrapRipple(Drawable layer, int vPadding, int radius) {
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] {
                radius, radius, radius, radius, radius, radius, radius, radius
        }, null, null));

        // vPadding is split with the odd pixel at the bottom: 7 gives top 3 and bottom 4.
        int top = vPadding / 2;
        int bottom = vPadding - top;

        InsetDrawable wrapper = new InsetDrawable(shape, 0, top, 0, bottom);

        ColorStateList rippleColor = ColorStateList.valueOf(0x559e9e9e);

        RippleDrawable drawable = new RippleDrawable(rippleColor, layer, wrapper);

        drawable.setPaddingMode(RippleDrawable.PADDING_MODE_STACK);

        return drawable;
    }

    @Override
    public final Drawable wrapRippleInset(Drawable layer, int hPadding, int vPadding, int w, int h) {
        ColorStateList rippleColor = ColorStateList.valueOf(0x559e9e9e);

        // The oval mask keeps the full w by h size; only the content is inset below.
        ShapeDrawable mask = new ShapeDrawable(new OvalShape());
        mask.setIntrinsicWidth(w);
        mask.setIntrinsicHeight(h);

        // Each axis centres the content in the leftover space, odd pixel on the far side: w 49
        // with hPadding 24 leaves 25, giving insets of 12 left and 13 right, so the content keeps
        // width hPadding and height vPadding.
        w -= hPadding;
        hPadding = w / 2;
        w -= hPadding;

        h -= vPadding;
        vPadding = h / 2;
        h -= vPadding;

        RippleDrawable drawable = new RippleDrawable(rippleColor, new InsetDrawable(layer, hPadding, vPadding, w, h), mask);
        drawable.setPaddingMode(RippleDrawable.PADDING_MODE_STACK);

        return drawable;
    }

    @Override
    public final void removeOutline(View view) {
        // A null provider removes the outline, so the view casts no elevation shadow.
        view.setOutlineProvider(null);
    }

    @Override
    public final void fadeOut(DisplayHelper metrics, View view) {
        AnimatorSet set = new AnimatorSet();

        animateSlide(set, metrics, view, false, false);

        // Sets the view INVISIBLE when the fade-out ends; the view keeps its final alpha 0 and
        // translation.
        set.addListener(new HideOnEndListener(this, view));

        set.start();
    }

    @Override
    public final void fadeInThen(DisplayHelper metrics, View view, Runnable r) {
        AnimatorSet set = new AnimatorSet();

        animateSlide(set, metrics, view, true, false);

        // Makes the view VISIBLE on start and runs r at the end; MessageBar passes a
        // HideMessageTask here.
        set.addListener(new CallbackListener(this, view, r));

        set.start();
    }

    @Override
    public final void slideHorizontal(DisplayHelper metrics, View view, boolean show) {
        // The offset is negated up front, so left to right the view enters from the left as in
        // animateSlide; right to left flips it.
        int offset = metrics.scale(-10);
        if (LayoutHelper.isRtl())
            offset *= -1;

        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", new float[] {
                        show ? 0 : 1,
                        show ? 1 : 0
                }), ObjectAnimator.ofFloat(view, "translationX", new float[] {
                        show ? offset : 0,
                        show ? 0 : offset
                })
        );

        set.setDuration(150);

        set.addListener(new VisibilityListener(this, show, view));

        set.start();
    }

    @Override
    public final void fadeWithCallback(DisplayHelper metrics, final View view, boolean show, Runnable r) {
        int offset = metrics.scale(45);

        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", new float[] {
                        show ? 0 : 1,
                        show ? 1 : 0
                }), ObjectAnimator.ofFloat(view, "translationY", new float[] {
                        show ? -offset : 0,
                        show ? 0 : -offset
                })
        );

        set.addListener(new VisibilityEndActionListener(this, show, view, r));
        set.setDuration(150);

        // The set is not started here: a StartAnimatorRunnable holding it is posted with a 100 ms
        // delay.
        view.postDelayed(new StartAnimatorRunnable(this, set), 100);
    }

    @Override
    public final void animateElevation(boolean show, View container, View background, float elevation, boolean animate) {
        // Showing fades the background in and raises the container from 0 to elevation. Hiding reverses
        // both.
        if (show) {
            if (animate) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(background, "alpha", new float[] {
                                0, 1
                        }), ObjectAnimator.ofFloat(container, "elevation", new float[] {
                                0, elevation
                        })
                );

                set.addListener(new ShowOnStartListener(this, background));

                set.setDuration(150);

                set.start();
            } else {
                container.setElevation(elevation);
                // Alpha is reset because an animated hide leaves the background at 0.
                background.setAlpha(1);
                background.setVisibility(View.VISIBLE);
            }
        } else {
            if (animate) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(background, "alpha", new float[] {
                                1, 0
                        }), ObjectAnimator.ofFloat(container, "elevation", new float[] {
                                elevation, 0
                        })
                );

                set.addListener(new HideOnEndListener(this, background));

                set.setDuration(150);

                set.start();
            } else {
                // This hide leaves background alpha unchanged; the next animated show starts from
                // 0 anyway.
                container.setElevation(0);
                background.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void fadeSlideVertical(boolean show, View view, Runnable r, DisplayHelper metrics) {
        // Negative offset: a show slides down from above into place and a hide slides back up.
        int offset = metrics.scale(-15);

        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", new float[] {
                        show ? 0 : 1,
                        show ? 1 : 0
                }), ObjectAnimator.ofFloat(view, "translationY", new float[] {
                        show ? offset : 0,
                        show ? 0 : offset
                })
        );

        set.setDuration(150);

        // EndActionListener runs r without a null check, so r must be non-null here.
        set.addListener(new EndActionListener(this, show, view, r));

        set.start();
    }

    @Override
    public final void setOutline(View view) {
        view.setOutlineProvider(new ShadowOutlineProvider());
    }

    @Override
    public final void slideVertical(DisplayHelper metrics, View view, boolean show) {
        AnimatorSet set = new AnimatorSet();

        // Vertical slides use the same unflipped offset in every layout direction.
        animateSlide(set, metrics, view, show, true);

        set.addListener(new VisibilityListener(this, show, view));

        set.start();
    }
}
