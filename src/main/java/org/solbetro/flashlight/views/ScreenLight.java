/*
 * Turns the display itself into the light: a white screen at one of three brightness levels, with
 * a power button, a brightness button and a control panel held in a PanelLayout. initLayout builds
 * these views and takes light mode 4 as the ScreenController. turnOn and turnOff then change the
 * screen-on flag, brightness, background and button states together. While the light is on, in
 * touch mode and with accessibility off, a timer fades the controls after three seconds.
 * resetViews stops the fade and restores the controls. onTimerFinished can turn the light on,
 * while onTimerOff and beforeTimerStep turn it off.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.MessageListener;
import com.devuni.helper.TimerHandler;
import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.ScreenController;
import org.solbetro.flashlight.misc.PanelLayout;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.BrightnessButton;
import org.solbetro.flashlight.ui.buttons.PowerButton;
import org.solbetro.flashlight.ui.controls.ControlPanel;

public class ScreenLight extends BaseLight implements MessageListener
{
	/**
	 * True from turnOn until turnOff. While it is true, brightness changes are pushed to
	 * screenController at once.
	 */
	boolean lightOn = false;
	
	/**
	 * The host layout from initLayout, in which lightLayer and overlay take turns.
	 */
	RelativeLayout container;
	
	/**
	 * Light mode 4, set in initLayout; null after onDetach.
	 */
	ScreenController screenController;
	
	PanelLayout lightLayer;
	/**
	 * A full-size clickable view; resetViews removes it when it puts lightLayer back.
	 */
	View overlay;
	
	PowerButton powerButton;
	BrightnessButton brightnessButton;
	
	/**
	 * The background created in initLayout. turnOff restores it after showOnState has painted the
	 * layout white.
	 */
	private Drawable background;
	
	private TimerHandler timer;
	
	private RelativeLayout parentLayout;
	
	/**
	 * True between addSettings and onPanelRemoved. While it is set, onShow neither resets the
	 * views nor schedules a fade.
	 */
	private boolean settingsLoaded;
	
	public ScreenLight(OverlayHost host)
	{
		super(host);
	}
	
	// steps the brightness level through 1..3 and applies it while the light is on
	void cycleBrightness()
	{
		brightnessButton.setChecked(false);
		
		// Example: level 3 becomes 4 and wraps to 1, so the cycle runs 1, 2, 3, 1.
		int level = brightnessButton.getLevel() + 1;
		if (level > 3)
			level = 1;
		
		brightnessButton.setLevel(level);
		setBrightness(level);
		
		// When the light is off, the saved level is applied the next time turnOn runs.
		if (lightOn)
			screenController.setBrightness(getBrightnessLevel());
	}
	
	@Override
	public final int getTitleResId()
	{
		return R.string.s_n;
	}
	
	final void resetViews()
	{
		// Drops any pending fade before the controls are restored.
		timer.removeMessages(1);
		
		// Clearing the animation removes the alpha of 0 that fadeControls keeps through
		// fill-after.
		lightLayer.clearAnimation();
		// No parent means the overlay holds lightLayer's place in container. The two are swapped
		// back, and the controller's auto-hide is cancelled.
		if (lightLayer.getParent() == null)
		{
			container.removeView(overlay);
			container.addView(lightLayer);
			screenController.cancelAutoHide();
		}
	}
	
	/**
	 * Startup path of ScreenLightTask: the light goes on at once, without the promo, or off.
	 */
	static void setLightOn(ScreenLight light, boolean on)
	{
		if (on)
			light.turnOn(true, false);
		else
			light.turnOff();
	}
	
	void turnOff()
	{
		// powerButton is null before initLayout and after onDetach, which makes this a no-op then.
		// showOnState and turnOn use the same guard.
		if (powerButton != null)
		{
			lightOn = false;
			
			resetViews();
			
			// Undoes what turnOn set: the screen is allowed to turn off again, and brightness is
			// reset through the controller.
			screenController.allowScreenOff();
			screenController.resetBrightness();
			
			AccessibilityHelper.announce(this, R.string.bl_off);
			
			DisplayHelper.setBackground(parentLayout, background);
			
			powerButton.setActive(false);
			lightLayer.setHidden(false);
			brightnessButton.setActive(false);
			
			getControls().setFocused(false);
			
			setTopVisible(true, false);
			vibrateIfEnabled();
			
			setTimeoutEnabled(false);
		}
	}
	
	@Override
	public final void onMessage(Message msg, int msgId)
	{
		switch (msgId)
		{
		// 100 is the id this view passes to its TimerHandler in initLayout, and it starts the 300
		// ms fade. Any other id shows the on state again, which reschedules the fade.
		case 100:
			fadeControls(false);
			break;
		
		default:
			showOnState(false);
			break;
		}
	}
	
	final void scheduleFade(boolean immediate)
	{
		timer.removeMessages(1);
		
		// Fading happens only while the light is on, in touch mode and with accessibility off, so
		// otherwise the controls stay visible.
		if (lightOn && isInTouchMode() && !AccessibilityHelper.isEnabled(getContext()))
		{
			// Delayed message 1 is the pending fade that scheduleFade, resetViews and onDetach
			// remove.
			if (immediate)
				fadeControls(true);
			else
				timer.sendEmptyMessageDelayed(1, 3000L);
		}
	}
	
	private void fadeControls(boolean instant)
	{
		AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
		// Keeps alpha at 0 after the animation ends; instant gives a 0 ms fade instead of 300 ms.
		anim.setFillAfter(true);
		anim.setDuration(instant ? 0L : 300L);
		anim.setAnimationListener(new ScreenLightAnimationListener(this));
		lightLayer.startAnimation(anim);
	}
	
	private boolean isButtonVisible()
	{
		return brightnessButton.getVisibility() == View.VISIBLE;
	}
	
	final float getBrightnessLevel()
	{
		// Example: a visible button at level 1 gives 0.25, at level 2 gives 0.55 and at level 3
		// gives 1.0. A hidden button gives 1.0 whatever its level.
		float lvl = 1.0F;
		
		if (isButtonVisible())
		{
			switch (brightnessButton.getLevel())
			{
			case 1:
				lvl = 0.25F;
				break;
			case 2:
				lvl = 0.55F;
				break;
			}
		}
		
		return lvl;
	}
	
	private void showOnState(boolean applied)
	{
		if (powerButton != null)
		{
			powerButton.setActive(true);
			lightLayer.setHidden(true);
			brightnessButton.setActive(true);
			
			getControls().setFocused(true);
			
			// The white background is the light itself; turnOff puts the saved background back.
			parentLayout.setBackgroundColor(0xffffffff);
			setTopVisible(false, false);
			
			// If applied is true, the controls fade at once; if false, they wait three seconds.
			scheduleFade(applied);
		}
	}
	
	private void turnOn(boolean instant, boolean showPromo)
	{
		if (powerButton != null)
		{
			// lightOn is set before showOnState so that scheduleFade sees the light as
			// on.
			lightOn = true;
			
			vibrateIfEnabled();
			
			screenController.keepScreenOnFlag();
			// Brightness comes from getBrightnessLevel, so it depends on the button's visibility
			// as well as its level.
			screenController.setBrightness(getBrightnessLevel());
			
			String descr = getContext().getString(R.string.bl_on);
			
			// A period and the level label are added only when the brightness button is visible,
			// giving for example the on text, a period, and the label for level 2 of 3.
			if (isButtonVisible())
				descr += ".";
			
			if (isButtonVisible())
				descr += " " + BrightnessButton.levelLabel(getContext(), brightnessButton.getLevel(), 3);
			
			AccessibilityHelper.announce(this, descr);
			
			setTimeoutEnabled(true);
			// instant is true only on the setLightOn startup path; clicks and the timer pass
			// false.
			showOnState(instant);
			
			if (showPromo)
				showPromoOnce();
		}
	}
	
	@Override
	protected final void onOverlayRemoved(RelativeLayout overlayHost, boolean immediate)
	{
		super.onOverlayRemoved(overlayHost, immediate);
		
		// An immediate removal leaves the timeout as it is. Otherwise the timeout is enabled
		// exactly when the light is on.
		if (!immediate)
		{
			if (lightOn)
				setTimeoutEnabled(true);
			else
				setTimeoutEnabled(false);
		}
	}
	
	@Override
	protected final void addSettings(SettingsMenu container)
	{
		// Restores the controls and cancels any pending fade before the settings are added.
		// settingsLoaded then stops onShow from scheduling another fade.
		resetViews();
		
		settingsLoaded = true;
		
		Context context = getContext();
		container.addHeader(context.getString(R.string.set));
		
		SharedPreferences prefs = getPreferences();
		addOpenOnStartSetting(container, prefs);
		
		addVibrationSetting(container, prefs);
		
		// The interface section is added only when isSupported returns false.
		if (!isSupported())
		{
			container.addHeader(context.getString(R.string.set_int));
			
			addBatterySetting(container, prefs);
			addBatteryTempSetting(container, prefs);
			addDisplayTimerSetting(container, prefs);
			addBrightnessControlSetting(container, prefs, R.string.set_br);
		}
	}
	
	@Override
	public final void onShow(boolean resumed)
	{
		super.onShow(resumed);
		
		powerButton.requestFocus();
		
		if (!settingsLoaded)
		{
			resetViews();
			
			scheduleFade(false);
		}
	}
	
	@Override
	public final boolean initLayout(RelativeLayout overlayHost)
	{
		if (super.initLayout(overlayHost))
			return true;
		
		parentLayout = overlayHost;
		
		background = createBackground();
		DisplayHelper.setBackground(overlayHost, background);
		
		// Mode 4 is cast to ScreenController, as the bridge does for the same id.
		screenController = (ScreenController) acquireLightMode(4);
		
		Context context = getContext();
		
		DisplayHelper uiHelper = getUiHelper();
		
		timer = new TimerHandler(this, 100);
		
		SharedPreferences prefs = getPreferences();
		
		boolean largeScreen = isLandscape();
		
		int control_size = ControlPanel.getControlSize(uiHelper);
		
		ControlPanel controlPanel = createControls(context, uiHelper, prefs, control_size);
		
		// The power button size is control_size divided by 1.8, so 180 gives 100. The brightness
		// button gets half of control_size.
		powerButton = new PowerButton(context, uiHelper, (int) (control_size / 1.8F), null, true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(powerButton.getButtonWidth(), powerButton.getButtonHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		powerButton.setLayoutParams(params);
		powerButton.setOnClickListener(this);
		
		brightnessButton = createLevelButton(true, control_size / 2);
		params = new RelativeLayout.LayoutParams(brightnessButton.getButtonWidth(), brightnessButton.getButtonHeight());
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		brightnessButton.setLayoutParams(params);
		// The saved level is read with getBrightness, which is given 3.
		brightnessButton.setLevel(getBrightness(3));
		
		// The button starts INVISIBLE unless isBrightnessControlShown returns true; while it is
		// invisible, brightness stays at 1.0.
		if (!isBrightnessControlShown(prefs))
			brightnessButton.setVisibility(View.INVISIBLE);
		
		brightnessButton.setOnClickListener(new ScreenLightClickListener(this));
		
		lightLayer = new PanelLayout(this, uiHelper, largeScreen, controlPanel, powerButton, brightnessButton);
		parentLayout.addView(lightLayer);
		
		container = overlayHost;
		
		overlay = new View(context);
		overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		overlay.setOnClickListener(new ScreenLightResetListener(this));
		
		boolean skipSplash = false;
		
		// On first run, when isDefault holds, or on tab index 2, the title is suppressed and
		// ScreenLightTask is posted to the view's queue. Otherwise the notification tutorial is
		// shown.
		if (isFirstRun() || isDefault(prefs) || getTabIndex() == 2)
		{
			skipSplash = true;
			suppressTitle();
			post(new ScreenLightTask(this));
		}
		
		if (!skipSplash)
			showNotificationTutorial();
		
		return false;
	}

	@Override
	protected final int getPreferredLayout()
	{
		return 2;
	}

	@Override
	public final void onDetach(RelativeLayout overlayHost)
	{
		if (isInitialized())
		{
			// Releases both buttons and clears references. With powerButton null, the on and off
			// paths do nothing until initLayout runs again.
			powerButton.release();
			powerButton = null;
			
			timer.removeMessages(1);
			
			brightnessButton.release();
			brightnessButton = null;
			
			screenController = null;
			parentLayout = null;
			background = null;
		}
		
		super.onDetach(overlayHost);
	}

	@Override
	public final int getMenuRes()
	{
		return R.drawable.screen_icon;
	}

	@Override
	public void onClick(View view)
	{
		// A click toggles the light. Only this path can show the promo; the timer and startup
		// paths pass false.
		if (lightOn)
			turnOff();
		else
			turnOn(false, true);
		
		powerButton.setChecked(false);
	}
	
	@Override
	public final void onTimerFinished()
	{
		// The timer only turns the light on here; onTimerOff and beforeTimerStep turn it off.
		if (!lightOn)
			turnOn(false, false);
	}
	
	@Override
	public final boolean hasMenuButton()
	{
		return true;
	}

	@Override
	public final void setLandscape(boolean largeScreen)
	{
		super.setLandscape(largeScreen);
		lightLayer.refreshLayout(largeScreen);
	}

	@Override
	public final void onHide(boolean paused)
	{
		super.onHide(paused);
	}
	
	@Override
	public final void onRefresh()
	{
		super.onRefresh();
		// The mode is requested again without being stored, so screenController keeps the object
		// from initLayout.
		acquireLightMode(4);
	}
	
	@Override
	protected final boolean setBrightnessControlShown(boolean shown)
	{
		boolean changed = super.setBrightnessControlShown(shown);
		if (changed)
		{
			// Brightness is applied again because visibility changes the level: a visible level 1
			// gives 0.25, a hidden one gives 1.0.
			brightnessButton.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
			
			if (lightOn)
				screenController.setBrightness(getBrightnessLevel());
		}
		return changed;
	}
	
	@Override
	protected final void onTimerOff()
	{
		if (lightOn)
			turnOff();
	}
	
	@Override
	protected final void beforeTimerStep()
	{
		if (lightOn)
			turnOff();
	}
	
	@Override
	protected final void onPanelRemoved()
	{
		super.onPanelRemoved();
		
		// Clearing the flag and rescheduling lets the controls fade again once the settings panel
		// is gone.
		settingsLoaded = false;
		
		scheduleFade(false);
	}
}
