/*
 * Shows the LED flashlight screen: a centered power button plus either a level button, when the
 * flash supports levels, or a static label. Clicks, timers and plugin events drive the shared
 * lightOn flag through turnOn and turnOff, which change only the button and panel state. The
 * animated variants also post enable or disable tasks to the power button. While powerButton is
 * null, before initLayout or after onDetach, every state change is a no-op. onShow either syncs
 * the UI to FlashMode or, when initLayout queued an auto-start, posts the enable task.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.devuni.helper.ConfigHelper;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.ScreenHelper;
import com.devuni.misc.buttons.BaseButton;
import com.devuni.misc.settings.SettingsMenu;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.misc.PanelLayout;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.BrightnessButton;
import org.solbetro.flashlight.ui.buttons.PowerButton;
import org.solbetro.flashlight.ui.controls.ControlButton;
import org.solbetro.flashlight.ui.controls.ControlPanel;

public class LEDLight extends BaseLight {
	
	BaseButton powerButton;
	/**
	 * Exactly one of label and levelButton is created by initLayout, depending on level mode.
	 */
	private LabelTextView label;
	BrightnessButton levelButton;
	
	private PanelLayout controlPanel;
	
	/**
	 * Set by initLayout when it switches the UI on at startup, and consumed once by the next
	 * onShow.
	 */
	private boolean startPending;
	
	/**
	 * UI-side view of the light, which can differ from FlashMode.isOn until reconciled.
	 */
	boolean lightOn=false;
	
	// Advances the level button to the next level, wrapping back to 1 after the highest one.
	static void cycleLevel(LEDLight light) {
		// With a maximum of 3, level 3 becomes 4, which exceeds the maximum and wraps to 1; level
		// 1 becomes 2.
		int level=light.levelButton.getLevel()+1;
		if(level>light.getMaxLevel()) level=1;
		
		light.levelButton.setLevel(level);
		light.setLevel(level);
		light.setBrightness(level);
	}
	
	/**
	 * Does nothing when the UI has no power button. Otherwise it drives the LED hardware, then
	 * corrects lightOn if the hardware did not follow.
	 */
	static void applyLightState(LEDLight light, boolean on) {
		if(light.powerButton!=null) {
			FlashMode flashMode=light.getFlashMode();
			Context ctx=light.getContext();
			
			if(on) {
				if(light.isLevelMode()) {
					// The level is set before switching on so the LED starts at it: the shown
					// level, or the maximum when the level button is hidden.
					flashMode.setLevel(ctx, light.levelButton.getVisibility()==View.VISIBLE?light.levelButton.getLevel():light.getMaxLevel(), false);
				}
				flashMode.switchOnDefault(ctx, true, isLedNotificationEnabled(ctx), null, isKeepScreenEnabled(ctx), 0);
			}
			else flashMode.turnOffNow(ctx);
			
			// keep the button state in sync with the actual LED state
			if(FlashMode.isOn(ctx)!=light.lightOn) {
				if(light.lightOn) light.turnOff();
				else light.turnOn(false);
			}
		}
	}
	
	public static boolean isRestricted(Context ctx) {
		// Unmanaged devices are never restricted; managed ones are restricted unless "r_led" is
		// enabled.
		return ConfigHelper.isManaged(ctx)&&!ConfigHelper.isEnabled(ctx, "r_led");
	}

	public final int getTitleResId() {
		return R.string.ll_n;
	}

	/**
	 * -1 marks the maximum as not yet queried; the first getMaxLevel call caches it.
	 */
	private int maxLevel=-1;
	
	final boolean isLevelMode() {
		// The result is discarded; the mode is acquired before the static FlashMode query.
		getFlashMode();
		return FlashMode.getAvailability(this.getContext())==2;
	}
	
	final int getMaxLevel() {
		if(maxLevel==-1) {
			getFlashMode();
			maxLevel=FlashMode.getMaxLevel(this.getContext());
		}
		
		return maxLevel;
	}
	
	/**
	 * The UI flips off at once; the disable task runs later from the button's message queue.
	 */
	private void turnOffAnimated() {
		if(lightOn) {
			if(powerButton!=null) {
				turnOff();
			
				powerButton.post(new LEDLightDisableTask(this));
				vibrateIfEnabled();
			}
		}
	}
	
	/**
	 * Changes only UI state and never touches the LED, so callers that already know the LED is off
	 * use it directly.
	 */
	final void turnOff() {
		if(lightOn) {
			if(powerButton!=null) {
				lightOn=false;
				
				powerButton.setActive(false);
				
				setPanelHighlight(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(lightOn) turnOffAnimated();
		else turnOnAnimated(true);
	}
	
	private void turnOnAnimated(boolean byUser) {
		if(!lightOn) {
			if(powerButton!=null) {
				this.turnOn(byUser);
			
				// This mirrors turnOffAnimated: the button shows active immediately, and the
				// enable task runs later on the UI thread.
				powerButton.post(new LEDLightEnableTask(this));
				
				vibrateIfEnabled();
			}
		}
	}
	
	final void turnOn(boolean byUser) {
		if(!lightOn) {
			if(powerButton!=null) {
				lightOn=true;
				
				powerButton.setActive(true);
				
				setPanelHighlight(true);
				
				// The promo is offered only when byUser is true, which is a switch-on by the user;
				// onTimerFinished and LED state events pass false.
				if(byUser) showPromoOnce();
			}
		}
	}
	
	final FlashMode getFlashMode() {
		return (FlashMode)this.acquireLightMode(2);
	}
	
	private void setPanelHighlight(boolean on) {
		// Lit state of the panel, as ScreenLight sets it when its light goes on or off.
		controlPanel.setHidden(on);
		if(levelButton!=null) levelButton.setActive(on);
		getControls().setFocused(on);
	}
	
	private void setLevel(int level) {
		// Writes the level straight to the flash mode; cycleLevel additionally stores it through
		// setBrightness.
		getFlashMode().setLevel(this.getContext(),level,false);
	}
	
	@Override
	protected final void onLayoutAttached(RelativeLayout host, boolean reused) {
		super.onLayoutAttached(host, reused);
		
		// A reused layout keeps its existing highlight, so it is applied only to a new one.
		if(!reused) {
			if(lightOn) setPanelHighlight(true);
			else setPanelHighlight(false);
		}
	}
	
	public final boolean initLayout(RelativeLayout container) {
		// A true result from the base class means the layout is already built; nothing here is
		// rebuilt.
		if(super.initLayout(container)) return true;
		
		DisplayHelper.setBackground(container, this.createBackground());

		
		Context ctx=this.getContext();
		DisplayHelper uih=this.getUiHelper();
		SharedPreferences pref=this.getPreferences();
		
		// One size drives the power button, the level button at half size, and the label width.
		int cps=ControlPanel.getControlSize(uih);
		
		ControlPanel cp=createControls(ctx, uih, pref, cps);
		
		powerButton=new PowerButton(ctx, uih, cps,"POWER",false);
		powerButton.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(powerButton.getButtonWidth(),powerButton.getButtonHeight());
		
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		powerButton.setLayoutParams(lp);
		
		
		if(isLevelMode()) {
			levelButton=this.createLevelButton(getMaxLevel()==3, cps/2);
			
			RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(levelButton.getButtonWidth(),levelButton.getButtonHeight());
			
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			levelButton.setLayoutParams(lp2);
			
			int mlvl=getMaxLevel();
			
			// The stored brightness is clamped to the hardware range, for example 5 becomes 3 when
			// the maximum is 3.
			int lvl=getBrightness(mlvl);
			if(lvl>mlvl) lvl=mlvl;
			
			levelButton.setLevel(lvl);
			
			// When isBrightnessControlShown returns false, the level button starts hidden and the LED
			// runs at the maximum level. Otherwise the stored level applies. setBrightnessControlShown keeps
			// the same pairing.
			if(!isBrightnessControlShown(pref)) {levelButton.setVisibility(View.INVISIBLE);setLevel(mlvl);}
			else setLevel(lvl);
			
			
			
			levelButton.setOnClickListener(new LEDLightClickListener(this));
		}
		else {
			label=new LabelTextView(ctx);
			DisplayHelper.setBackground(label, ControlButton.createIconDrawable(ctx, uih));
			
			lp=new RelativeLayout.LayoutParams(cps,uih.scale(36));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
			label.setLayoutParams(lp);
			label.setText(R.string.ll_dis);
			label.setGravity(Gravity.CENTER);
			label.setPadding(0, 0, 0, 0);
			uih.setTextSize(label, 11);
		
			label.setTextColor(isLollipop()?0xff616161:0xff838383);
			
			if(ScreenHelper.getDpi()==120) label.setTypeface(null, Typeface.BOLD);
			
			if(!isBrightnessControlShown(pref)) label.setVisibility(View.INVISIBLE);
		}
		
		
		
		controlPanel=new PanelLayout(this, uih, isLandscape(), cp, powerButton, levelButton!=null?levelButton:label);
		container.addView(controlPanel);
		
		// Only the UI is switched on here. startPending makes onShow post the enable task instead
		// of syncing to FlashMode, which would still report the light off and undo this.
		if(isFirstRun()||isDefault(pref)||getTabIndex()==2) {
			startPending=true;
			turnOn(false);
		}
		
		this.showNotificationTutorial();
		
		return false;
	}
	
	protected final boolean setBrightnessControlShown(boolean shown) {
		// Visibility and level change only when the base class accepts the new setting.
		if(super.setBrightnessControlShown(shown)) {
		
		if(label!=null) label.setVisibility(shown?View.VISIBLE:View.INVISIBLE);
		else if(levelButton!=null) {
			levelButton.setVisibility(shown?View.VISIBLE:View.INVISIBLE);
			// Hiding the level control restores the maximum level, so a hidden control never
			// leaves the LED dimmed.
			if(!shown) setLevel(getMaxLevel());
			else setLevel(levelButton.getLevel());
		}
		return true;
		}
		
		return false;
	}
	
	protected final boolean removePendingPanel() {
		return true;
	}
	
	protected final boolean updatePanelLayout() {
		return true;
	}
	
	public final void onRefresh() {
		super.onRefresh();
		
		// Re-acquires flash mode 2 after the base refresh.
		acquireLightMode(2);

	}
	
	public final void onShow(boolean resumed) {
		super.onShow(resumed);
		
		Context ctx=this.getContext();
		
		if(!startPending) {
			
		
		getFlashMode();
	
		// Reconciles the button with the hardware state, since the LED may have changed while the
		// screen was hidden.
		if(FlashMode.isOn(ctx)) turnOn(false);
		else turnOff();
	
		if(this.isLevelMode()) levelButton.setLevel(FlashMode.getLevel(ctx));
		}
		else {
			startPending=false;
			
			vibrateIfEnabled();
			
			LEDLightEnableTask retr=new LEDLightEnableTask(this);
			
			if(resumed) {
				// A resumed screen waits 500 ms before enabling; a fresh show posts the task for
				// the next UI loop pass.
				postDelayed(retr, 500);
			}
			else post(retr);
			
		}
		
		powerButton.requestFocus();
	}
	
	public final boolean hasMenuButton() {
		return true;
	}
	
	
	protected final void addSettings(SettingsMenu menu) {
		Context ctx=this.getContext();
		
		menu.addHeader(ctx.getString(R.string.set));
		
		SharedPreferences pref=this.getPreferences();
		
		addOpenOnStartSetting(menu, pref);
		
		addVibrationSetting(menu, pref);
		
		// The battery, display-timer and brightness settings are added only when isSupported
		// returns false.
		if(!isSupported()) {
			menu.addHeader(ctx.getString(R.string.set_int));
		
			addBatterySetting(menu, pref);
			
			addBatteryTempSetting(menu, pref);
			
			addDisplayTimerSetting(menu, pref);
			
			// The label resource follows the control that initLayout builds: a level control or
			// the disabled label.
			addBrightnessControlSetting(menu, pref,isLevelMode()?R.string.set_br:R.string.set_dis);
		}
		
		addLightSettings(menu);
		

	}
	

	public final void onHide(boolean paused) {
		super.onHide(paused);
	}
	
	public final void onDetach(RelativeLayout host) {
		// Buttons are released only if the layout was built. Nulling powerButton turns later state
		// calls into no-ops.
		if(this.isInitialized()) {
			powerButton.release();
			powerButton=null;
			
			if(levelButton!=null) {
				levelButton.release();
				levelButton=null;
			}
		}
		
		super.onDetach(host);
	}
	
	public final void onTimerFinished() {
		// Passes byUser false, so a timer-triggered switch-on never shows the promo.
		if(!lightOn) this.turnOnAnimated(false);
	}
	
	
	public final void setLandscape(boolean landscape) {
		super.setLandscape(landscape);
		
		controlPanel.refreshLayout(landscape);
	}
	
	public final String getSubtitle() {
		this.getFlashMode();
		return this.getContext().getString(R.string.ls_ce);
	}
	
	public final int getMenuRes() {
		return R.drawable.led_icon;
	}
	
	public final void onPluginEvent(int pluginType, int event, int subEvent,Object data) {
		super.onPluginEvent(pluginType, event, subEvent, data);
		switch(pluginType) {
		case 2:
			switch(event) {
			// Plugin type 2 events update only the UI: event 1 marks it on, event 2 off. Other
			// types and events just reach the base class.
			case 1:
				turnOn(false);
				break;
			case 2:
				turnOff();
				break;
			}
		}
	}
	
	protected final int getPreferredLayout() {
		getFlashMode();
		
		// State 1 maps to layout 1 and state 3 to layout 3; every other state falls back to layout
		// 2.
		switch(FlashMode.getState(this.getContext())) {
		case 1:
		
			return 1;
		
		case 3:
			return 3;
		}
		
		return 2;
		
	}

	protected final void onTimerOff() {
		// Switches off through the animated path, which posts the disable task and vibrates when
		// that is enabled.
		if(lightOn) turnOffAnimated();
	}
	
	public LEDLight(OverlayHost host) {
		super(host);
	}

}
