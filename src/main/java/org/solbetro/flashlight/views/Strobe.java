package org.solbetro.flashlight.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.devuni.helper.TimerHandler;
import org.solbetro.flashlight.misc.StrobeController;

import java.util.ArrayList;

/**
 * Full-screen strobe view driven by the Bundle set through updateArgs. It paints colors on a
 * full-size surface and, when the states ask for it, also drives the torch through plugin view 2.
 */
public class Strobe extends BaseFlashlightView implements com.devuni.helper.MessageListener, org.solbetro.flashlight.misc.StrobeListener
{
    /*================================================================================================
     * Private Class Variables
     *================================================================================================
     */
    
    /**
     * The Strobe view that is currently attached, or null. 
     */
    private static Strobe instance;

    
    /*================================================================================================
     * Private Instance Variables
     *================================================================================================
     */
    /**
     * Defines whether its first launch or not. 
     */
    private boolean firstLaunch = true;
    
    /**
     * Set by the first argument update made after the first launch.
     */
    private boolean argsReceived;
    
    /**
     * Defines whether its closing or not. 
     */
    private boolean finishing;
    
    /**
     * Set when the torch strobe is started, so that the next flash event does not stop it. 
     */
    private boolean skipNextFlashEvent;
    
    /**
     * Defines whether the strobe states use the torch.
     */
    private boolean hasTorch;
    
    /**
     * Parameters of the Strobe.
     */
    private Bundle args;
    
    /**
     * Surface of the flash.
     */
    private ColorFocusView surface;
    
    /**
     * Running strobe controller.
     */
    private StrobeController loop;

    /**
     * Incremented each time a run starts and each time a running loop is stopped. The timeout task
     * is given the value current when it was posted, so a stopped or replaced run can be told
     * apart.
     */
    int cycleId;
    
    
    /*================================================================================================
     * Constructors and Initializers
     *================================================================================================
     */
    
    public Strobe (org.solbetro.flashlight.ui.OverlayHost host)
    {
        super(host);
    }
    
    
    /*================================================================================================
     * Public Class Methods
     *================================================================================================
     */
        
    /**
     * Returns whether a Strobe view is currently attached.
     * @return True if one is attached and False if not.
     */
    public static boolean isAttached()
    {
        return instance != null;
        
    }
    
    /**
     * Finishes the activity of the attached Strobe view, if any.
     */
    public static void finishAttached()
    {
        if (instance != null)
        {
            // Clearing instance makes a second call a no-op. onDetach also clears it.
            instance.getController().getActivity().finish();
            instance = null;
        }
    }
    
    
    /*================================================================================================
     * Private Instance Methods
     *================================================================================================
     */
    
    final org.solbetro.flashlight.brightness.ScreenController getScreenController()
    {
        return (org.solbetro.flashlight.brightness.ScreenController) acquireLightMode(4);
    }
    
    /**
     * Runs at most once per view, guarded by finishing. The feedback from giveStopFeedback(false)
     * fires here. The giveStopFeedback(true) inside openParentView then skips because finishing is
     * already set, so the user gets vibrate/announce only once. The activity is finished directly
     * only when the back press is not consumed.
     */
    final void finishOnce()
    {
        if (!finishing)
        {
            // Set before the calls below so a repeated tap or onFinished during them does nothing.
            finishing = true;
            giveStopFeedback(false);
            if (!openParentView()) getController().getActivity().finish();
        }
    }

    /**
     * Always stops any running loop first and blacks the surface. With args null it stops there,
     * so nothing restarts. Otherwise it configures tap handling from the args and starts a new
     * controller.
     */
    private void restartStrobe()
    {
        stopLoop(true);

        if (args == null) return;

        Context context = getContext();

        boolean isTabFive = getTabIndex() == 5;
        // Tab 5 always makes the surface tappable, whatever "exit" says.
        boolean exit = isTabFive || args.getBoolean("exit", false);
        if (exit)
        {
            com.devuni.helper.AccessibilityHelper.setImportantForAccessibility(surface, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            surface.setFocusable(true);
            if (isTabFive) surface.setOnClickListener(new StrobeClickListener(this));
            else surface.setOnClickListener(this);
        }
        else
        {
            com.devuni.helper.AccessibilityHelper.setImportantForAccessibility(surface, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            surface.setClickable(false);
            surface.setFocusable(false);
        }
        ArrayList<Integer> states = args.getIntegerArrayList("states");
        // Bit 1 of the state flags decides whether the torch takes part in this run.
        hasTorch = (org.solbetro.flashlight.misc.StrobeController.computeFlags(states) & 1) != 0;
        org.solbetro.flashlight.brightness.FlashMode flash = null;
        if (hasTorch)
        {
            flash = (org.solbetro.flashlight.brightness.FlashMode) acquireLightMode(2);
            // Only in torch state 2 is the flash handed to the controller. In any other state
            // flash ends up null and the controller drives the screen alone.
            if (org.solbetro.flashlight.brightness.FlashMode.getTorchState(context) == 2)
            {
                if (org.solbetro.flashlight.brightness.FlashMode.isOn(context)) flash.switchOffNow(context);
                // Set before starting so the event-3 handler in onPluginEvent ignores the next
                // event instead of stopping this run.
                skipNextFlashEvent = true;
                flash.startOnWithTask(context, null, true, BaseFlashlightView.isLedNotificationEnabled(context), null, BaseFlashlightView.isKeepScreenEnabled(context), false, 0, false, false);
            }
            else 
            {
                if (org.solbetro.flashlight.brightness.FlashMode.isOn(context)) flash.switchOffNow(context);
                flash = null;
            }
        }
        else
        {
            // The "on" announcement is made only for screen-only runs. giveStopFeedback announces
            // "off" under the same condition.
            com.devuni.helper.AccessibilityHelper.announce(getController(), context.getString(org.solbetro.flashlight.R.string.bl_on));
        }
        loop = new org.solbetro.flashlight.misc.StrobeController(context, states, flash, args.getBoolean("repeat", false), true, false, this);
        int timeout = args.getInt("timeout");
        // A missing or zero "timeout" means the run lasts until stopped. Otherwise the task fires
        // after that many milliseconds, tagged with this run's id.
        final int currentId = ++cycleId;
        if (timeout > 0) postDelayed(new StrobeDelayedTask(this, currentId), timeout);
    }
    
    /**
     * Drops pending message 0 on immersiveHandler, if a handler exists.
     */
    final void cancelImmersiveMessage()
    {
        if (immersiveHandler != null) immersiveHandler.removeMessages(0);
    }
    
    /**
     * User feedback on stop: vibrate if asked, and an "off" announcement for screen-only runs.
     * Skipped only for a back press while already finishing.
     */
    private void giveStopFeedback(boolean backPress)
    {
        if (!backPress || !finishing)
        {
            if (args != null && args.getBoolean("vibrate", false)) com.devuni.helper.VibrationHelper.vibrate(getContext());
            if (!hasTorch) com.devuni.helper.AccessibilityHelper.announce(getController(), getContext().getString(org.solbetro.flashlight.R.string.bl_off));
        }
    }

    /**
     * No-op when nothing runs. The cycleId bump makes any pending timeout from the stopped run
     * stale. clear=false leaves the last color on screen.
     */
    private void stopLoop(boolean clear)
    {
        if (loop != null)
        {
            loop.stop();
            loop = null;
            if (clear) surface.setFillColor(android.graphics.Color.BLACK);
            ++cycleId;
        }
    }

    TimerHandler immersiveHandler;
    
    
    /*================================================================================================
     * Overriden Methods
     *================================================================================================
     */
    
    @Override
    public final boolean openParentView()
    {
        giveStopFeedback(true);
        return super.openParentView();
    }
    
    @Override
    public final void onStateChanged(int color)
    {
        surface.setFillColor(color);
    }

    @Override
    public final void onPluginEvent(int pluginId, int event, int error, Object extra)
    {
        super.onPluginEvent(pluginId, event, error, extra);
        switch (pluginId)
        {
            case 2:
                switch (event)
                {
                    case 3:
                        if (hasTorch)
                        {
                            // The first event after a torch start is swallowed (skipNextFlashEvent is
                            // then reset). A later one while active stops the strobe, and dropping
                            // args keeps restartStrobe from restarting it on the next show.
                            if (!skipNextFlashEvent && isActive())
                            {
                                args = null;
                                stopLoop(false);
                            }
                            skipNextFlashEvent = false;
                        }
                    break;
                }
            break;
        }
    }
    
    @Override
    public final void onSaveState(Bundle state)
    {
        super.onSaveState(state);
        state.putBundle("args", args);
    }

    @Override
    public final void onRestoreState(Bundle state)
    {
        super.onRestoreState(state);
        // Replaces the launch intent's extras that loadIntent gave; null leaves nothing to play.
        args = state.getBundle("args");
    }
    
    @Override
    public final void onMessage(android.os.Message message, int id)
    {
        // Any message reapplies immersive mode through plugin view 4; the id is ignored.
        getScreenController().setImmersiveMode(this);
    }
    
    @Override
    public final void onShow(boolean resumed)
    {
        super.onShow(resumed);
        // The first show is skipped because the first run is started from initLayout or updateArgs
        // instead.
        if (!firstLaunch) restartStrobe();
        firstLaunch = false;
    }

    @Override
    public final boolean initLayout(RelativeLayout layout)
    {
        if (super.initLayout(layout)) return true;
        layout.setBackgroundColor(android.graphics.Color.BLACK);
        // Published here and cleared in onDetach or finishAttached, so isAttached reports
        // a laid-out view.
        instance = this;
        int index = getTabIndex();
        boolean alt = index == 1;
        // Tab 1 gets a 100 ms delay and the alternate top-bar setting. All other tabs get 0.
        setDelay(false, alt ? 100 : 0, true);
        setTopVisible(false, alt);
        Context context = getContext();
        surface = new ColorFocusView(context, getUiHelper());
        surface.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(surface);
        org.solbetro.flashlight.brightness.ScreenController panel = getScreenController();
        panel.keepScreenOnFlag();
        panel.setBrightness(1.0f);
        panel.setImmersiveMode(this);
        // Tab 5 schedules hiding; every other tab goes through disableTimeout.
        if (index == 5) setTimeoutEnabled(true);
        else disableTimeout();
        com.devuni.helper.AccessibilityHelper.setDescription(surface, context.getString(org.solbetro.flashlight.R.string.not_off));
        // Starts only when args arrived before layout, this is still the first launch, and no loop
        // exists yet.
        if (firstLaunch && args != null && loop == null) restartStrobe();
        return false;
    }
    
    @Override
    public final void onDetach(RelativeLayout layout)
    {
        if (isInitialized())
        {
            // Stops without blacking the surface, then unhooks tap handling so a detached view
            // gets no clicks.
            stopLoop(false);
            instance = null;
            surface.setOnClickListener(null);
            surface.setClickable(false);
            surface.setFocusable(false);
            cancelImmersiveMessage();
        }
        super.onDetach(layout);
    }
    
    @Override
    protected final int getPreferredLayout()
    {
        return 2;
    }
    
    /**
     * firstLaunch survives only for a non-null args whose "states" has exactly 4 entries with the
     * first entry not above 0; anything else clears it. While it survives, a laid-out view
     * restarts at once. Otherwise the first update only sets argsReceived and leaves starting to
     * onShow. Later updates restart only while active.
     */
    public final void updateArgs(Bundle args)
    {
        this.args = args;
        
        if (firstLaunch && this.args != null)
        {
            ArrayList<Integer> list = args.getIntegerArrayList("states");
            if (list == null) firstLaunch = false;
            else if (list.size() != 4 || list.get(0) > 0) firstLaunch = false;
        }
        if (firstLaunch)
        {
            if (isInitialized()) restartStrobe();
        }
        else
        {
            boolean first = !argsReceived;
            if (first) argsReceived = true;
            if (!first && isActive()) restartStrobe();
        }
    }
    
    @Override
    public final void onHide(boolean paused)
    {
        // The surface is blacked only when the activity is not finishing and "exsff" is not set.
        stopLoop(!getController().getActivity().isFinishing() && (args == null || !args.getBoolean("exsff")));
        if (hasTorch)
        {
            org.solbetro.flashlight.brightness.FlashMode flash = (org.solbetro.flashlight.brightness.FlashMode) acquireLightMode(2);
            // A torch task from outside, which APIReceiver started as it closed this view, keeps the torch.
            if (!flash.isTaskRunning()) flash.switchOffNow(getContext());
        }
        super.onHide(paused);
    }

    @Override
    public final void onFinished()
    {
        finishOnce();
    }
    
    @Override
    public final void onRefresh()
    {
        super.onRefresh();
        // Results are discarded; only the calls are made.
        acquireLightMode(4);
        acquireLightMode(2);
    }

    /**
     * Makes the next onShow restart the strobe.
     */
    public final void onReset()
    {
        firstLaunch = false;
    }
    
    
    /*================================================================================================
     * Interface Methods
     *================================================================================================
     */
     
    @Override
    public void onClick(View view)
    {
        // Tap-to-exit path; the same one-time finish as onFinished.
        finishOnce();
    }
}
