/*
 * Runs a full-screen color light. initLayout hides the top bar, attaches the color store to the
 * layout, adds a BrightnessLabel, acquires the store's light mode, and adds a HintView when its
 * preference allows. As a BrightnessCallback, the view moves, highlights or hides the label as the
 * level changes. Touches go to the color store, and the first one it handles dismisses the hint.
 * Opening settings pauses the store and offers daydream and live wallpaper shortcuts when their
 * intents resolve; onPanelRemoved reactivates the store.
 */
package org.solbetro.flashlight.views;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.live.LiveService;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.views.widgets.BrightnessCallback;
import org.solbetro.flashlight.views.widgets.BrightnessLabel;
import org.solbetro.flashlight.views.widgets.ScreenController;
import org.solbetro.flashlight.views.widgets.HintView;
import org.solbetro.flashlight.views.widgets.SettingsManager;

/**
 * Full-screen color light. Colors are kept by ScreenController in "color_light_colors_db", and
 * brightness goes through plugin 4 as a ScreenController.
 */
public class ColorLight extends BaseFlashlightView implements BrightnessCallback {

	/**
	 * Null before initLayout and after onDetach; onTouchEvent and onPanelRemoved check for that,
	 * while onShow, onHide and addSettings do not.
	 */
	private ScreenController colorStore;
	private SettingsManager colorMenu;
	/**
	 * Non-null only until the first touch the store handles.
	 */
	private HintView wallpaperView;
	private BrightnessLabel colorPanel;

	public ColorLight(OverlayHost host) {
		super(host);
	}

	/**
	 * Acquires light mode 4, the screen controller.
	 */
	private org.solbetro.flashlight.brightness.ScreenController getScreenController() {
		return (org.solbetro.flashlight.brightness.ScreenController) acquireLightMode(4);
	}

	@Override
	public final int getTitleResId() {
		return R.string.k1;
	}

	@Override
	public final void onLevelChanged(float value) {
		colorPanel.setStartPosition(value);
	}

	@Override
	public final void addSettings(SettingsMenu menu) {
		setTimeoutEnabled(false);
		// Color handling is paused while settings are built. onPanelRemoved reactivates it and
		// reschedules auto hide.
		colorStore.setActive(false);
		Context context = getContext();
		menu.addHeader(context.getString(R.string.set));
		colorMenu = new SettingsManager();
		colorMenu.setup(context, menu, colorStore);
		Intent dreamIntent = null;
		Intent intent;
		String manufacturer = DeviceUtils.getManufacturer();
		// Devices whose manufacturer is Amazon or RIM get neither shortcut.
		boolean isSupported = !manufacturer.equals("Amazon") && !manufacturer.equals("RIM");
		if (isSupported) {
			int apiLevel = DeviceUtils.getSdkVersion();
			// The daydream shortcut needs API 17 and an activity that resolves the intent.
			if (apiLevel >= 17) {
				intent = new Intent("android.settings.DREAM_SETTINGS");
				if (!DeviceUtils.isIntentAvailable(context, intent)) {
					intent = null;
				}
				dreamIntent = intent;
			}
			intent = null;
			// API 16 and above opens the wallpaper preview directly on LiveService, API 7 to 15
			// opens the general live wallpaper chooser, and lower levels get no intent. In each
			// case the intent is dropped if nothing handles it.
			if (apiLevel >= 16) {
				try {
					intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
					intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", 
							new ComponentName(context, LiveService.class));
				} catch (Exception ex) {
					intent = null;
				}
			} else if (apiLevel >= 7) {
				intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			}
			if (intent != null && !DeviceUtils.isIntentAvailable(context, intent)) {
				intent = null;
			}
		} else {
			intent = null;
		}
		// The extras header appears only when at least one shortcut is available.
		if (dreamIntent != null || intent != null) {
			menu.addHeader(context.getString(R.string.cl_e));
			if (dreamIntent != null) {
				menu.addItem(context.getString(R.string.cl_dd), 
						context.getString(R.string.cl_ss), 
						null, new ColorLightIntentClickListener(this, dreamIntent, context));
			}
			if (intent != null) {
				menu.addItem(context.getString(R.string.cl_l), 
						context.getString(R.string.cl_ss), 
						null, new ColorLightIntentClickListener(this, intent, context));
			}
		}
	}

	@Override
	public final void onShow(boolean resumed) {
		super.onShow(resumed);
		colorStore.start();
		// Immersive mode is applied on each show, after the store starts.
		getScreenController().setImmersiveMode(this);
	}

	@Override
	public final boolean initLayout(RelativeLayout layout) {
		if (super.initLayout(layout)) {
			return true;
		}
		setTopVisible(false, true);
		Context context = getContext();
		DisplayHelper uiHelper = getUiHelper();
		SharedPreferences prefs = getPreferences();
		colorStore = new ScreenController(context, uiHelper, "color_light_colors_db", prefs);
		colorStore.attach(context, layout);
		colorPanel = new BrightnessLabel(context, uiHelper, getScreenController(), prefs);
		acquireLightMode(colorStore.getMode());
		layout.addView(colorPanel);
		// Auto hide enables the timeout; onPanelRemoved repeats this check after settings close.
		if (colorStore.isAutoHide()) {
			setTimeoutEnabled(true);
		}
		if (HintView.shouldShow(prefs)) {
			wallpaperView = new HintView(context, prefs, uiHelper);
			layout.addView(wallpaperView);
		}
		return false;
	}

	@Override
	public final int getMenuRes() {
		return R.drawable.c_icon;
	}

	@Override
	public final void onLevelPreview(float value) {
		colorPanel.onDragged(value, getWidth(), getHeight());
	}

	@Override
	public final void onDetach(RelativeLayout layout) {
		if (isInitialized()) {
			colorStore = null;
		}
		super.onDetach(layout);
	}

	@Override
	protected final int getPreferredLayout() {
		return 2;
	}

	@Override
	public final void onHide(boolean paused) {
		// Stops the store and saves the label's brightness before the parent hides the view.
		colorStore.stop();
		colorPanel.saveBrightness();
		super.onHide(paused);
	}

	@Override
	public final void onRefresh() {
		super.onRefresh();
		getScreenController();
	}

	@Override
	public final void onHoldChanged(boolean enabled) {
		colorPanel.setHighlighted(enabled);
	}

	@Override
	public final void onReset() {
		colorPanel.hide();
	}

	@Override
	public final void onEnabledChanged(boolean enabled) {
		setTimeoutEnabled(enabled);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed; the hint is dismissed only when the store handled the touch.
		if (colorStore == null || !colorStore.handleTouch(event, this)) {
			return true;
		} else if (wallpaperView != null) {
			wallpaperView.dismiss(getContentLayout(true));
			wallpaperView = null;
			return true;
		}
		return true;
	}

	@Override
	public final boolean hasMenuButton() {
		return true;
	}

	@Override
	protected final void onPanelRemoved() {
		if (colorStore != null) {
			colorStore.setActive(true);
			if (colorStore.isAutoHide()) {
				setTimeoutEnabled(true);
			}
		}
		// The settings manager is dropped whether or not the store still exists.
		colorMenu = null;
	}

}
