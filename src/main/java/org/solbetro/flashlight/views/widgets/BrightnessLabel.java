/*
 * Side label that shows brightness and changes it from drag positions along one axis. The first
 * onDragged after hide slides the label in from the start edge. Once BrightnessSlideListener marks
 * it ready, each position is measured against an anchor that setStartPosition sets. The result
 * becomes a level, which goes to BrightnessController and shows as a percentage. hide slides the
 * label back out and clears ready, and saveBrightness stores the level under the preference key
 * the constructor restores.
 */
package org.solbetro.flashlight.views.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.PackageUtils;
import com.devuni.helper.ScreenHelper;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.BrightnessController;

public final class BrightnessLabel extends TextView {
    private BrightnessController brightnessController;
    private SharedPreferences prefs;
    private float brightness;
    /**
     * Anchor of the drag; levels are measured from here, and it moves only at the clamps or while
     * the label is not ready.
     */
    private float startPosition;
    /**
     * Level at the anchor; it may sit above 1.0, up to 1.3, while in the range that yields -1.
     */
    private float displayLevel;
    private boolean animating;
    private final boolean allowOverdrive;
    boolean ready;

    public BrightnessLabel(Context context, DisplayHelper displayHelper, BrightnessController controller,
            SharedPreferences prefs) {
        super(context);
        brightnessController = controller;
        this.prefs = prefs;
        allowOverdrive = true;
        controller.keepScreenOnFlag();
        // A missing preference reads as -1, the same value a drag past 1.15 produces, and is
        // handed to the controller at once.
        brightness = prefs.getFloat("brightness", -1.0F);
        controller.setBrightness(brightness);

        displayHelper.setTextSize(this, 27);
        setTextColor(-14540254);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                displayHelper.scale(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(LayoutHelper.ALIGN_PARENT_START);
        setLayoutParams(params);
        int padding = displayHelper.scale(15);
        setPadding(0, padding, 0, padding);
        setText("100%");
    }

    private void updateLabel(float value) {
        // -1 is shown as text rather than a percentage; other values are truncated, so 0.456 shows
        // 45%.
        if (value == -1.0F) {
            setText(getContext().getString(R.string.cl_a));
        } else {
            setText((int) (100.0F * value) + "%");
        }
    }

    public final void onDragged(float x, int viewWidth, int viewHeight) {
        float level = -1.0F;
        // Only the first call after hide starts the 200 ms slide-in, from one label width past the
        // start edge (the right side in RTL); the label turns visible as it starts.
        if (!animating) {
            animating = true;
            updateLabel(brightness);
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    LayoutHelper.isRtl() ? 1.0F : -1.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(200L);
            anim.setAnimationListener(new BrightnessSlideListener(this));
            startAnimation(anim);
            setVisibility(View.VISIBLE);
        }
        // Until the slide-in ends, only the anchor follows the finger, so movement during the
        // animation changes nothing.
        if (ready) {
            float delta = Math.abs(x - startPosition);
            float factor;
            switch (ScreenHelper.getScreenSize()) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    factor = 0.6F;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    factor = 0.3F;
                    break;
                default:
                    factor = 0.5F;
                    break;
            }
            // The distance is divided by a fraction of the shorter view side, and that fraction is
            // smallest on extra-large screens, so a given move changes more there; if the divisor
            // comes to 360, a 90-pixel move changes the level by 0.25.
            float change = delta / ScreenHelper.multiply(Math.min(viewWidth, viewHeight), factor);
            float newLevel;
            // Moving toward larger x lowers the level; the result is relative to displayLevel at
            // the anchor, not to the previous call.
            if (x > startPosition) {
                newLevel = displayLevel - change;
            } else {
                newLevel = displayLevel + change;
            }

            // Above 1.15 the level switches to automatic brightness (-1)
            if (newLevel > 1.15 && allowOverdrive) {
                // In this branch level keeps its initial -1; past 1.3 the anchor is pulled along,
                // so reversing direction starts lowering at once.
                if (newLevel > 1.3F) {
                    displayLevel = 1.3F;
                    startPosition = x;
                }
            } else if (newLevel > 1.0F) {
                if (!allowOverdrive) {
                    displayLevel = 1.0F;
                    startPosition = x;
                }
                level = 1.0F;
            } else if (newLevel < 0.01F) {
                displayLevel = 0.01F;
                startPosition = x;
                level = 0.01F;
            } else {
                level = newLevel;
            }

            // The controller and text are touched only on a real change, so moving inside the 1.0
            // band makes no calls.
            if (brightness != level) {
                brightness = level;
                updateLabel(level);
                brightnessController.setBrightness(level);
            }
        } else {
            startPosition = x;
        }
    }

    public final void setHighlighted(boolean highlighted) {
        setBackgroundColor(highlighted ? 0x33FFFFFF : 0x33000000);
    }

    public final void setStartPosition(float x) {
        startPosition = x;
        // A drag that starts at -1 begins at 1.3, so it must fall below 1.15 to leave it: 1.3
        // minus a change of 0.2 gives 1.1, which sets 1.0.
        displayLevel = brightness == -1.0F ? 1.3F : brightness;
    }

    public final void hide() {
        if (animating) {
            // Clearing both flags makes the next onDragged slide in again and wait for ready.
            animating = false;
            ready = false;
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, LayoutHelper.isRtl() ? 1.0F : -1.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(200L);
            anim.setFillAfter(true);
            setVisibility(View.INVISIBLE);
            startAnimation(anim);
        }
    }

    public final void saveBrightness() {
        SharedPreferences.Editor editor = prefs.edit();
        // The key matches the constructor's, so a -1 level is stored and restored too.
        editor.putFloat("brightness", brightness);
        PackageUtils.save(editor);
    }
}
