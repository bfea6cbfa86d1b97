/*
 * Builds a strobe control panel: two seek bars set the lengths of the on and off phases, a button
 * starts a screen strobe, and when FlashMode reports torch state 2 a toggle beside the button runs
 * a torch strobe from the same bars. Bar positions are read from preferences in initLayout and
 * written back in onHide. buildStates turns the bars, and for screen runs the color preferences,
 * into a new StateList on every call. addSettings offers toggles and a spinner over the
 * preferences that the read helpers share.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.misc.OptionAdapter;
import org.solbetro.flashlight.misc.OrientationOption;
import org.solbetro.flashlight.misc.StateList;

import java.util.ArrayList;
import java.util.Random;

/**
 * Members left package-private are reached by the listener and task classes created here, each of
 * which receives this. screenToggle is assigned only in the torch branch of initLayout and stays
 * null otherwise.
 */
public class StrobeLight extends BaseFlashlightView
{
    
    /*================================================================================================
     * Private Class Constants
     *================================================================================================
     */
    private static final int onLabelId = com.devuni.helper.DeviceUtils.generateViewId();
    /**
     * Ids are generated once per class load and shared by all instances; the label and bar ids
     * serve as the targets of the RelativeLayout.BELOW rules.
     */
    private static final int offLabelId = com.devuni.helper.DeviceUtils.generateViewId();
    private static final int onBarId = com.devuni.helper.DeviceUtils.generateViewId();
    private static final int offBarId = com.devuni.helper.DeviceUtils.generateViewId();
    /**
     * Index 0, white, is the default color in readColor; each index backs the spinner option built
     * in addSettings, in the same order, and random mode in buildStates uses every entry once per
     * list.
     */
    private static final int[] WHEEL_COLORS = new int[]
    { 
        android.graphics.Color.WHITE,
        0xff00d8ff,
        0xff00e400,
        0xffff0000,
        0xffffa200,
        0xfffcff00,
        0xffff00fc,
        0xffffc0cb
    };

    /*================================================================================================
     * Private Instance Variables
     *================================================================================================
     */

    /**
     * Indicates whether the container is closing or not.
     */
    boolean detaching;
    
    /**
     * Seek bar for the "on" setting.
     */
    private SeekBar onBar;
    
    /**
     * Seek bar for the "off" setting.
     */
    private SeekBar offBar;
    
    /**
     * Clicks go to onClick, which posts StrobeLightStartTask; the text is sl_scr when the torch
     * toggle shares the row and sl_s when the button stands alone.
     */
    private Button button;
    
    /**
     * Indicates whether the torch strobe controls are shown.
     */
    private boolean screenSupported;
    
    /**
     * Settings item id of the color selector.
     */
    int colorItemId;
    
    /**
     * Toggle button that starts and stops the strobe.
     */
    CompoundButton screenToggle;
    
    
    /*================================================================================================
     * Constructors and Initializers
     *================================================================================================
     */

    public StrobeLight (org.solbetro.flashlight.ui.OverlayHost host) 
    {
        super(host);
    }

    
    /*================================================================================================
     * Private Class Methods
     *================================================================================================
     */

    // Maps the progress to a delay between 50 and 1200 ms.
    private static int progressToDelay (SeekBar bar)
    {
        // The scale is inverted, so a fuller bar means a shorter phase. With max 100, progress 50
        // gives 1150 × 0.5 + 50 = 625 ms, 100 gives 50 ms, and 0 gives 1200 ms; the int cast
        // truncates, so progress 33 gives 770 + 50 = 820 ms.
        return (int) (1150.0f * ((float) (bar.getMax() - bar.getProgress()) / bar.getMax())) + 50;
    }

    /**
     * Builds a full-width bar with range 0–100, the range the worked delays in progressToDelay
     * assume. A non-zero above places the bar below the view with that id; 0 leaves it at the top
     * of the parent.
     */
    private SeekBar createSeekBar (int id, int above)
    {
        SeekBar bar = new SeekBar(getContext());
        bar.setId(id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (above != 0) params.addRule(RelativeLayout.BELOW, above);
        bar.setLayoutParams(params);
        bar.setMax(100);
        // On SDK 10 or older from the manufacturer matched here, horizontal padding is forced to
        // 10 dp while vertical padding keeps the bar's own values.
        if (com.devuni.helper.DeviceUtils.getSdkVersion() <= 10 && com.devuni.helper.DeviceUtils.getManufacturer().equalsIgnoreCase("samsung"))
        {
            int padding = com.devuni.helper.ScreenHelper.dp(10);
            bar.setPadding(padding, bar.getPaddingTop(), padding, bar.getPaddingBottom());
        }
        return bar;
    }

    /**
     * The size is passed as pixels with COMPLEX_UNIT_PX, so the user's font scale is not applied.
     * The label is hidden from accessibility because initLayout gives its bar the same string as a
     * description.
     */
    private TextView createLabel (int id, int title, int above)
    {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.devuni.helper.ScreenHelper.dp(17));
        // Text color follows the same isLollipop test that picks the panel background in
        // initLayout.
        text.setTextColor(isLollipop() ? 0xfffafafa : 0xffaaaaaa);
        text.setText(title);
        text.setId(id);
        com.devuni.helper.AccessibilityHelper.setImportantForAccessibility(text, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (above != 0) params.addRule(RelativeLayout.BELOW, above);
        text.setLayoutParams(params);
        com.devuni.helper.LayoutHelper.applyLayoutDirection(text);
        return text;
    }
    
    /**
     * The four readers hold the preference keys and defaults in one place, so addSettings,
     * buildStates and the start methods agree: vibrate false, tte true, color WHEEL_COLORS[0],
     * rand false.
     */
    private static boolean readVibrate (SharedPreferences prefs)
    {
        return prefs.getBoolean("vibrate", false);
    }
    
    private static boolean readTapToExit (SharedPreferences prefs)
    {
        return prefs.getBoolean("tte", true);
    }
    
    private static int readColor (SharedPreferences prefs)
    {
        // A stored color outside WHEEL_COLORS is still used by buildStates; addSettings then just
        // selects spinner index 0.
        return prefs.getInt("color", WHEEL_COLORS[0]);
    }
    
    private static boolean readRandom(SharedPreferences prefs)
    {
        return prefs.getBoolean("rand", false);
    }

    
    /*================================================================================================
     * Private Instance Methods
     *================================================================================================
     */
    
    final void setTorchStrobe(boolean on)
    {
        // true starts the torch strobe from the current bars, with vibrate feedback first. false
        // hands off to stopTorchStrobe.
        if (on)
        {
            // forScreen=false, so the color and random preferences play no part in the torch
            // pattern.
            ArrayList<Integer> states = buildStates(false).toList();
            vibrateIfEnabled();
            org.solbetro.flashlight.brightness.FlashMode flash = getFlashMode();
            Context context = getContext();
            // Only when availability is 2 is the level raised to getMaxLevel before starting.
            if (org.solbetro.flashlight.brightness.FlashMode.getAvailability(context) == 2) flash.setLevel(context, org.solbetro.flashlight.brightness.FlashMode.getMaxLevel(context), false);
            // The LED notification and keep-screen flags come from the BaseFlashlightView statics
            // at the moment of the call.
            flash.startOn(context, states, BaseFlashlightView.isLedNotificationEnabled(context), null, BaseFlashlightView.isKeepScreenEnabled(context), true, 0);
        }
        else stopTorchStrobe();
    }
    
    private org.solbetro.flashlight.brightness.FlashMode getFlashMode()
    {
        // The result is cast to FlashMode. Several callers drop it and call this only ahead of
        // static FlashMode queries, so the mode is acquired before those queries run.
        return (org.solbetro.flashlight.brightness.FlashMode) acquireLightMode(2);
    }

    
    final void stopTorchStrobe()
    {
        // Without torch controls, nothing is done. With them, vibration and switch-off happen only
        // while FlashMode.isOn is true, so stopping an idle torch gives no feedback.
        if (screenSupported)
        {
            Context context = getContext();
            getFlashMode();
            if (org.solbetro.flashlight.brightness.FlashMode.isOn(context))
            {
                vibrateIfEnabled();
                getFlashMode().switchOffNow(context);
            }
        }
    }
    
     private void vibrateIfEnabled()
     {
        if (readVibrate(getPreferences())) com.devuni.helper.VibrationHelper.vibrate(getContext());
     }
    
    /**
     * Delays are read from the bars on every call, so bar moves apply to the next list built.
     * forScreen=true builds screen color states; false builds the torch pattern, with flag 1 on the
     * "on" phase and color 0 for both.
     */
    final StateList buildStates(boolean forScreen)
    {
        StateList states = new StateList();
        int on =  progressToDelay(onBar);
        int off = progressToDelay(offBar);
        if (forScreen)
        {
            SharedPreferences prefs = getPreferences();
            // Random mode draws colors without replacement: each pass removes one remaining entry,
            // so one list holds all eight colors once, each followed by a black phase, for 16
            // states in all, in a new order on each call.
            if (readRandom(prefs))
            {
                ArrayList<Integer> colors = new ArrayList<Integer>(WHEEL_COLORS.length);
                for (int color: WHEEL_COLORS) colors.add(color);
                Random random = new Random();
                int i = colors.size();
                // i is the remaining count and is refreshed after each removal; the loop ends once
                // the copy is empty.
                while (i > 0)
                {
                    // nextInt returns an int, so remove(int) takes the index overload and returns
                    // the removed color rather than removing by value.
                    states.addState(on, 0, colors.remove(random.nextInt(i)));
                    states.addState(off, 0, android.graphics.Color.BLACK);
                    i = colors.size();
                } 
            }
            else
            {
                // Fixed mode yields two states: the stored color for on and black for off.
                states.addState(on, 0, readColor(prefs));
                states.addState(off, 0, android.graphics.Color.BLACK);
            }
        }
        else
        {
            states.addState(on, 1, 0);
            states.addState(off, 0, 0);
        }
        return states;
    }
    
    /**
     * Starts the screen strobe with the given states.
     */
    final void startScreenStrobe(StateList states)
    {
        SharedPreferences prefs = getPreferences();
        // The tap-to-exit and vibrate preferences are read at each start; the other arguments are
        // fixed.
        startStrobe(states.toList(), true, 0, readTapToExit(prefs), readVibrate(prefs), null);
    }
    
    /**
     * Unchecks the torch strobe toggle; its listener then stops the torch.
     */
    final void uncheckScreenToggle()
    {
        // Skips views without torch controls, where screenToggle is null, and leaves an unchecked
        // toggle untouched.
        if (screenToggle != null && screenToggle.isChecked()) screenToggle.setChecked(false);
    }
    
    /**
     * Restarts the torch strobe if the toggle is on.
     */
    final void restartTorchStrobe()
    {
        // setTorchStrobe(true) rebuilds the states from the bars, so the current positions take
        // effect while the toggle stays on.
        if (screenToggle.isChecked()) setTorchStrobe(true);
    }
    
    
    /*================================================================================================
     * Overriden Methods
     *================================================================================================
     */
    
    @Override
    public final int getTitleResId()
    {
        return org.solbetro.flashlight.R.string.k5;
    }
    
    @Override
    public final void onPluginEvent(int pluginId, int event, int error, Object extra)
    {
        switch (pluginId)
        {
            case 2:
                switch (event)
                {
                    case 2:
                        // Plugin 2 event 2 unchecks the toggle, which fires
                        // StrobeLightCheckedListener if the toggle was checked. It is skipped once
                        // detaching is set and when no torch controls were built, since
                        // screenToggle is then null.
                        if (screenSupported && !detaching) screenToggle.setChecked(false);
                    break;
                }
            break;
        }
    }

    @Override
    protected final void addSettings(SettingsMenu menu)
    {
        Context context = getContext();
        menu.addHeader(context.getString(org.solbetro.flashlight.R.string.set));
        
        SharedPreferences prefs = getPreferences();
        // The random state read once here decides both the toggle's initial value and, below,
        // whether the color spinner starts enabled.
        boolean random = readRandom(prefs);
        menu.addToggle(context.getString(org.solbetro.flashlight.R.string.wc_rand), null, new StrobeLightRandListener(this, prefs, menu), false, random);
        
        OptionAdapter adap = new OptionAdapter(context, android.R.layout.simple_spinner_item);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The option order follows the WHEEL_COLORS index order, with one entry per color.
        adap.add(new OrientationOption(WHEEL_COLORS[0], context.getString(org.solbetro.flashlight.R.string.wc_cw)));
        adap.add(new OrientationOption(WHEEL_COLORS[1], context.getString(org.solbetro.flashlight.R.string.wc_cb)));
        adap.add(new OrientationOption(WHEEL_COLORS[2], context.getString(org.solbetro.flashlight.R.string.wc_cg)));
        adap.add(new OrientationOption(WHEEL_COLORS[3], context.getString(org.solbetro.flashlight.R.string.wc_cr)));
        adap.add(new OrientationOption(WHEEL_COLORS[4], context.getString(org.solbetro.flashlight.R.string.wc_co)));
        adap.add(new OrientationOption(WHEEL_COLORS[5], context.getString(org.solbetro.flashlight.R.string.wc_cy)));
        adap.add(new OrientationOption(WHEEL_COLORS[6], context.getString(org.solbetro.flashlight.R.string.wc_cp)));
        adap.add(new OrientationOption(WHEEL_COLORS[7], context.getString(org.solbetro.flashlight.R.string.wc_cpi)));
        
        int color = readColor(prefs);
        int selected = 0;
        int count = adap.getCount();
        // Finds the option whose value equals the stored color; with no match, selected stays 0,
        // the first option.
        for (int i = 0; i < count; i++)
        {
            if (color == adap.getItem(i).value)
            {
                selected = i;
                break;
            }
        }
        // The returned item id goes into colorItemId so that setItemEnabled can target the
        // spinner, as the next line does.
        colorItemId = menu.addSpinner(context.getString(org.solbetro.flashlight.R.string.wc_col), null, adap, new StrobeLightColorSelectListener(this, prefs), selected, com.devuni.helper.ScreenHelper.dp(150));
        // With random on, buildStates ignores the stored color, so the spinner starts disabled.
        if (random) menu.setItemEnabled(colorItemId, false);

        menu.addToggle(context.getString(org.solbetro.flashlight.R.string.tte), context.getString(org.solbetro.flashlight.R.string.tte_d), new StrobeLightTteListener(this, prefs), true, readTapToExit(prefs));

        // The vibrate toggle is offered only when there is a vibrator; readVibrate still returns
        // the stored value either way.
        if (com.devuni.helper.VibrationHelper.hasVibrator(context))
        {
            menu.addToggle(context.getString(org.solbetro.flashlight.R.string.set_vib), null, new StrobeLightVibrateListener(this, prefs), true, readVibrate(prefs));
        }
        getFlashMode();
        // Light settings use the same torch-state test that builds the toggle in initLayout.
        if (org.solbetro.flashlight.brightness.FlashMode.getTorchState(context) == 2)
        {
            addLightSettings(menu);
        }
    }

    @Override
    public final boolean initLayout(RelativeLayout layout)
    {
        // When super returns true, this returns at once, before any child view or field is set up.
        if (super.initLayout(layout)) return true;
        com.devuni.helper.DisplayHelper.setBackground(this, createBackground());
        Context context = getContext();
        com.devuni.helper.DisplayHelper helper = getUiHelper();

        // The blocker is added first, when there is one, so later children draw above it.
        View blocker = createBlockerView(context);
        if (blocker != null) layout.addView(blocker);

        RelativeLayout panelLayout = new RelativeLayout(context);
        // The panel is 290 × 240 scaled units and centered; the background takes the top 170
        // units, and buttonLayout takes the scaled difference below it, about 70 units.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(helper.scale(290), helper.scale(240));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        panelLayout.setLayoutParams(params);
        layout.addView(panelLayout);
        RelativeLayout background = new RelativeLayout(context);
        background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, helper.scale(170)));
        if (isLollipop())
        {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff424242, 0xff515151 });
            drawable.setCornerRadius(com.devuni.helper.ScreenHelper.dp(8));
            com.devuni.helper.DisplayHelper.setBackground(background, drawable);
            com.devuni.helper.DisplayHelper.setElevation(background, com.devuni.helper.ScreenHelper.dp(4));
        }
        else
        {
            com.devuni.helper.DisplayHelper.setBackground(background, org.solbetro.flashlight.misc.GradientDrawables.create(context, helper));
        }
        int padding = helper.scale(10);
        background.setPadding(padding, padding, padding, padding);
        panelLayout.addView(background);
        RelativeLayout settingsLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        settingsLayout.setLayoutParams(layoutParams);
        background.addView(settingsLayout);
        
        SharedPreferences prefs = getPreferences();
        // Stored progress defaults to 50, the bar's midpoint, which progressToDelay turns into 625
        // ms.
        int on = prefs.getInt("on", 50);
        int off = prefs.getInt("off", 50);
        
        TextView text = createLabel(onLabelId, org.solbetro.flashlight.R.string.on_int, 0);
        text.getLayoutParams();
        settingsLayout.addView(text);

        onBar = createSeekBar(onBarId, text.getId());
        com.devuni.helper.AccessibilityHelper.setDescription(onBar, context.getString(org.solbetro.flashlight.R.string.on_int));
        onBar.setProgress(on);
        settingsLayout.addView(onBar);

        text = createLabel(offLabelId, org.solbetro.flashlight.R.string.off_int, onBar.getId());
        params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        params.topMargin = padding * 2;
        settingsLayout.addView(text);

        offBar = createSeekBar(offBarId, text.getId());
        com.devuni.helper.AccessibilityHelper.setDescription(offBar, context.getString(org.solbetro.flashlight.R.string.off_int));
        offBar.setProgress(off);
        settingsLayout.addView(offBar);
        
        org.solbetro.flashlight.brightness.FlashMode mode = getFlashMode();
        // Any torch left on is switched off during the build, so the view opens with the torch
        // off, and the toggle below starts unchecked.
        if (org.solbetro.flashlight.brightness.FlashMode.isOn(context)) mode.switchOffNow(context);
        
        RelativeLayout buttonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, panelLayout.getLayoutParams().height - background.getLayoutParams().height);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        panelLayout.addView(buttonLayout);

        button = new Button(context);
        button.setOnClickListener(this);
        // Torch state 2 picks the row layout: the button and the toggle each take half the panel
        // width, with the button at the start and the toggle aligned to the end; otherwise the
        // button alone is centered.
        if (org.solbetro.flashlight.brightness.FlashMode.getTorchState(context) == 2)
        {
            screenSupported = true;
            buttonLayoutParams = new RelativeLayout.LayoutParams(panelLayout.getLayoutParams().width / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            button.setLayoutParams(buttonLayoutParams);
            button.setText(org.solbetro.flashlight.R.string.sl_scr);
            buttonLayout.addView(button);
            ToggleButton toggle = new ToggleButton(context);
            // The toggle is checked and then unchecked, both before any listener is attached, so
            // it ends unchecked and nothing fires.
            toggle.setChecked(true);
            toggle.setChecked(false);
            screenToggle = toggle;
            RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(buttonLayoutParams.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sizeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            sizeParams.addRule(com.devuni.helper.LayoutHelper.ALIGN_PARENT_END);
            screenToggle.setLayoutParams(sizeParams);
            buttonLayout.addView(screenToggle);
            // Seek listeners are attached only here, so without torch controls bar moves have no
            // listener and take effect at the next buildStates call.
            screenToggle.setOnCheckedChangeListener(new StrobeLightCheckedListener(this));
            StrobeLightSeekListener seeker = new StrobeLightSeekListener(this);
            onBar.setOnSeekBarChangeListener(seeker);
            offBar.setOnSeekBarChangeListener(seeker);
        }
        else
        {
            buttonLayoutParams = new RelativeLayout.LayoutParams(panelLayout.getLayoutParams().width / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            button.setLayoutParams(buttonLayoutParams);
            button.setText(org.solbetro.flashlight.R.string.sl_s);
            buttonLayout.addView(button);
        }

        return false;
    }
    
    @Override
    public final void onDetach(RelativeLayout layout)
    {
        if (isInitialized())
        {
            // Listeners are dropped before super detaches; detaching is set in the same step, so
            // onPluginEvent no longer unchecks the toggle.
            if (screenToggle != null) screenToggle.setOnCheckedChangeListener(null);
            button.setOnClickListener(null);
            detaching = true;
            onBar.setOnSeekBarChangeListener(null);
            offBar.setOnSeekBarChangeListener(null);
        }
        super.onDetach(layout);
    }

    @Override
    public final int getMenuRes()
    {
        return org.solbetro.flashlight.R.drawable.sl_icon;
    }
    
    @Override
    protected final int getPreferredLayout()
    {
        return 2;
    }
    
    @Override
    public final void onHide(boolean paused)
    {
        // Raw progress is saved rather than delays, so initLayout restores the same bar positions.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("on", onBar.getProgress());
        editor.putInt("off", offBar.getProgress());
        com.devuni.helper.PackageUtils.save(editor);
        // With paused true, the torch strobe is left alone; otherwise stopTorchStrobe switches the
        // torch off if it is on.
        if (!paused) stopTorchStrobe();
        super.onHide(paused);
    }
    
    @Override
    public final void onRefresh()
    {
        // The flash mode is acquired again after the base refresh; the result is not kept.
        super.onRefresh();
        getFlashMode();
    }

    @Override
    public final boolean hasMenuButton()
    {
        return true;
    }
    
    @Override
    public void onClick(View view)
    {
        // The start is posted to this view's queue rather than run inline, so it runs after the
        // current click dispatch returns.
        post(new StrobeLightStartTask(this));
    }
}
