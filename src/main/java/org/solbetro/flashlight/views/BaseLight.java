/*
 * Shared base for the light views. It keeps per-view preferences for the timer, battery level,
 * battery temperature, vibration, open-on-start and brightness-control toggles, and rebuilds the
 * ControlPanel when a displayed item changes. The static setters compare against the current value
 * and write only on change; the battery ones then rebuild the controls and work with light mode 1.
 * A CountdownTimer is created lazily by stepTimer, reports back through onRemainingChanged, and is
 * released on detach or when the timer setting is turned off. The class also builds the
 * notification tutorial overlay and the settings toggles, each wired to a listener that holds this
 * view.
 */
package org.solbetro.flashlight.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import com.devuni.dialog.PromoDialog;
import com.devuni.events.ContextListener;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.PackageUtils;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.VibrationHelper;
import com.devuni.misc.settings.SettingsMenu;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.compat.CompatBase;
import org.solbetro.flashlight.misc.CountdownTimer;
import org.solbetro.flashlight.misc.TimerListener;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.BrightnessButton;
import org.solbetro.flashlight.ui.controls.ControlPanel;

@SuppressLint({ "CommitPrefEdits" })
public abstract class BaseLight extends BaseFlashlightView implements TimerListener {

	// Shared by all instances. It holds the accessibility button constructor found by reflection,
	// or null when the lookup failed or the API level was below 4; levelCtorChecked stops the
	// lookup from running again.
	private static Constructor levelButtonConstructor;
	private static boolean levelCtorChecked;
	// Set by createControls and cleared in onDetach; the static setters dereference it without a
	// null check, so they need createControls to have run.
	ControlPanel controls;
	// Null until stepTimer first runs, and again after releaseTimer.
	CountdownTimer timerTask;

	public BaseLight(OverlayHost host) {
		super(host);
	}

	// Resets the countdown but keeps the instance, so a later stepTimer reuses it.
	static void stopTimer(BaseLight light) {
		if (light.timerTask != null) {
			light.timerTask.reset();
		}
	}

	static void setTimerEnabled(BaseLight light, boolean enabled) {
		SharedPreferences prefs = light.getPreferences();
		if (enabled != isTimerEnabled(prefs)) {
			Editor editor = prefs.edit();
			editor.putBoolean("timer", enabled);
			PackageUtils.save(editor);
			// Rebuilds with the current battery and temperature items and the new timer flag.
			light.controls.rebuild(light.getUiHelper(), light.controls.hasBattery(), 
					light.controls.hasTemperature(), enabled, true);
			// Turning the timer off drops the countdown instance, so it stops reporting remaining
			// time.
			if (!enabled) {
				light.releaseTimer();
			}
		}
	}

	protected static boolean isDefault(SharedPreferences prefs) {
		return prefs.getBoolean("default", false);
	}

	private void releaseTimer() {
		if (timerTask != null) {
			timerTask.release();
			timerTask = null;
		}
	}

	static void setDefault(BaseLight light, boolean enabled) {
		if (enabled != isDefault(light.getPreferences())) {
			Editor editor = light.getPreferences().edit();
			editor.putBoolean("default", enabled);
			PackageUtils.save(editor);
		}
	}

	static void setVibrationEnabled(BaseLight light, boolean enabled) {
		if (enabled != isVibrationEnabled(light.getPreferences())) {
			Editor editor = light.getPreferences().edit();
			editor.putBoolean("vibration", enabled);
			PackageUtils.save(editor);
		}
	}

	private static boolean isVibrationEnabled(SharedPreferences prefs) {
		return prefs.getBoolean("vibration", false);
	}

	static void setBatteryLevelEnabled(BaseLight light, boolean enabled) {
		if (enabled != light.isBatteryLevelEnabled(light.getPreferences())) {
			Editor editor = light.getPreferences().edit();
			editor.putBoolean("battery_level", enabled);
			PackageUtils.save(editor);
			light.controls.rebuild(light.getUiHelper(), enabled, light.controls.hasTemperature(), 
					light.controls.hasTimer(), true);
			// After the rebuild, a live countdown's remaining time is pushed into the new panel.
			if (light.timerTask != null) {
				light.controls.setTimerValue(light.timerTask.getRemaining(), true);
			}
			// Mode 1 is acquired only when enabling, while requestMode(1) runs either way.
			if (enabled) {
				light.acquireLightMode(1);
			}
			light.requestMode(1);
		}
	}

	private static boolean isTimerEnabled(SharedPreferences prefs) {
		// On supported devices this is always true; otherwise it reads the stored value, whose
		// default isSupported() is false in that branch.
		return (isSupported() ? true : prefs.getBoolean("timer", isSupported()));
	}

	static void setBatteryTempEnabled(BaseLight light, boolean enabled) {
		if (enabled != isBatteryTempEnabled(light.getPreferences())) {
			Editor editor = light.getPreferences().edit();
			editor.putBoolean("battery_temp", enabled);
			PackageUtils.save(editor);
			light.controls.rebuild(light.getUiHelper(), light.controls.hasBattery(), enabled, 
					light.controls.hasTimer(), true);
			if (light.timerTask != null) {
				light.controls.setTimerValue(light.timerTask.getRemaining(), true);
			}
			if (enabled) {
				light.acquireLightMode(1);
			}
			light.requestMode(1);
		}
	}

	private boolean isBatteryLevelEnabled(SharedPreferences prefs) {
		// Subclasses change the default through isBatteryLevelDefault; it applies only on
		// unsupported devices with nothing stored.
		return (isSupported() ? true : prefs.getBoolean("battery_level", isBatteryLevelDefault()));
	}

	// Only tablets qualify: true when the layout isn't compact or the screen size class is at
	// least 4. For example, a compact tablet of size 3 gives false.
	public static boolean isSupported() {
		return (ScreenHelper.isTablet() && (!ScreenHelper.isCompactLayout() || 
				ScreenHelper.getScreenSize() >= 4) ? true : false);
	}

	private static boolean isBatteryTempEnabled(SharedPreferences prefs) {
		return (isSupported() ? true : prefs.getBoolean("battery_temp", isSupported()));
	}

	protected final int getBrightness(int defValue) {
		return getPreferences().getInt("brightness", defValue);
	}

	protected final BrightnessButton createLevelButton(boolean isPro, int startSize) {
		// Prefer the accessibility-aware button when the platform supports it
		if (!levelCtorChecked) {
			levelCtorChecked = true;
			int apiLevel = DeviceUtils.getSdkVersion();
			if (apiLevel >= 4) {
				StringBuilder string = new StringBuilder();
				string.append("org.solbetro.flashlight.ui.buttons.accessibility.LevelAccessibility");
				// API 14 and above selects the class with the "New" suffix, API 4 to 13 the one
				// without it.
				string.append((apiLevel >= 14 ? "New" : ""));
				try {
					levelButtonConstructor = Class.forName(string.toString()).getConstructor(Context.class, 
							DisplayHelper.class, Boolean.TYPE, Integer.TYPE, CompatBase.class);
				} catch (Exception ex) {
					// ignore
				}
			}
		}
		BrightnessButton levelButton = null;
		if (levelButtonConstructor != null) {
			try {
				levelButton = (BrightnessButton) 
						levelButtonConstructor.newInstance(getContext(), 
								getUiHelper(), isPro, startSize, getController().getCompat());
			} catch (Exception ex) {
				// ignore
			}
		}
		// Falls back to the plain button when no constructor was found or instantiation threw.
		if (levelButton == null) {
			levelButton = new BrightnessButton(getContext(), getUiHelper(), 
					isPro, startSize, getController().getCompat());
		}
		return levelButton;
	}

	protected final ControlPanel createControls(Context context, DisplayHelper uiHelper, 
			SharedPreferences prefs, int mode) {
		controls = new ControlPanel(context, getViewName(), mode);
		// The initial items come from the preference readers, which are forced on for supported
		// devices.
		controls.rebuild(uiHelper, isBatteryLevelEnabled(prefs), isBatteryTempEnabled(prefs), 
				isTimerEnabled(prefs), true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		controls.setLayoutParams(params);
		if (controls != null) {
			controls.setClickListeners(new BaseLightClickListener(this), 
					new BaseLightLongClickListener(this));
		}
		return controls;
	}

	@Override
	public void onPluginEvent(int action, int subAction, int group, Object payload) {
		super.onPluginEvent(action, subAction, group, payload);
		// Action 1 events pass subAction and group to the panel; they are dropped while controls
		// is null.
		if (action == 1 && controls != null) {
			controls.setValues(subAction, group);
		}
	}

	@Override
	public final void onRemainingChanged(int remaining, boolean running) {
		if (controls != null) {
			controls.setTimerValue(remaining, running);
			// A remaining value of -1 calls the onTimerOff hook, which is empty in this
			// class.
			if (remaining == -1) {
				onTimerOff();
			}
		}
	}

	@Override
	protected void onOverlayRemoved(RelativeLayout layout, boolean immediate) {
		// Pairs with beginOverlay in onCreateOverlay; an immediate removal skips ending the
		// overlay.
		if (!immediate) {
			DisplayHelper.releaseLayer(getContentLayout(false));
		}
	}

	protected final void addDisplayTimerSetting(SettingsMenu menu, SharedPreferences prefs) {
		menu.addToggle(getContext().getString(R.string.set_t), null, 
				new BaseLightTimerToggleListener(this), true, isTimerEnabled(prefs));
	}

	protected final void addBrightnessControlSetting(SettingsMenu menu, SharedPreferences prefs, 
			int titleId) {
		menu.addToggle(getContext().getString(titleId), null, 
				new BaseLightBrightnessToggleListener(this), true, isBrightnessControlShown(prefs));
	}

	@Override
	public boolean initLayout(RelativeLayout layout) {
		if (super.initLayout(layout)) {
			return true;
		}
		View blockerView = createBlockerView(getContext());
		if (blockerView != null) {
			layout.addView(blockerView);
		}
		// Combined with isSupported this means a tablet with a screen size class of 4 or more,
		// compact or not.
		if (isSupported() && ScreenHelper.getScreenSize() >= 4) {
			setPersistent();
		}
		return false;
	}

	protected final void setBrightness(int lightValue) {
		Editor edit = getPreferences().edit();
		edit.putInt("brightness", lightValue);
		PackageUtils.save(edit);
	}

	@Override
	public void onDetach(RelativeLayout layout) {
		if (isInitialized()) {
			// The timer and panel are released only when initialized; the parent detach always
			// runs.
			releaseTimer();
			if (controls != null) {
				controls.clear();
				controls = null;
			}
		}
		super.onDetach(layout);
	}

	protected final void addOpenOnStartSetting(SettingsMenu menu, SharedPreferences prefs) {
		menu.addToggle(getContext().getString(R.string.set_ds), null, new BaseLightDefaultToggleListener(this), 
				false, isDefault(prefs));
	}

	protected final boolean isBrightnessControlShown(SharedPreferences prefs) {
		// Forced on when isSupported(), which makes setBrightnessControlShown(true) report no change there.
		return (isSupported() ? true : prefs.getBoolean("dis_bri", isBrightnessControlShownDefault()));
	}

	@Override
	public void onTimerFinished() {
	}

	protected final void addBatterySetting(SettingsMenu menu, SharedPreferences prefs) {
		menu.addToggle(getContext().getString(R.string.set_bt), null, new BaseLightBatteryLevelToggleListener(this), 
				true, isBatteryLevelEnabled(prefs));
	}

	@Override
	public void onHide(boolean paused) {
		PromoDialog.dismiss();
		super.onHide(paused);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		SharedPreferences prefs = getPreferences();
		// Mode 1 is acquired again on every refresh while either battery item is enabled.
		if (isBatteryLevelEnabled(prefs) || isBatteryTempEnabled(prefs)) {
			acquireLightMode(1);
		}
	}

	@Override
	protected final void onCreateOverlay(RelativeLayout layout) {
		// Undone by releaseLayer in onOverlayRemoved when the removal is not immediate.
		DisplayHelper.enableHardwareLayer(getContentLayout(false));
		Context context = getContext();
		DisplayHelper uiHelper = getUiHelper();
		RelativeLayout panelLayout = new RelativeLayout(context);
		panelLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		panelLayout.setBackgroundColor(-14606047);
		DisplayHelper.setElevation(panelLayout, ScreenHelper.dp(4));
		layout.addView(panelLayout);
		// Margin multiplier: 4 by default, 6 on screens above size class 1 that are tablets or not
		// compact. With spacing of 10 scaled units, that gives a gap of 40 or 60.
		int marginFactor = 4;
		if (ScreenHelper.getScreenSize() > 1 && (ScreenHelper.isTablet() || !ScreenHelper.isCompactLayout())) {
			marginFactor = 6;
		}
		// The tutorial image is redrawn into a new ARGB bitmap through a clamped shader, so its
		// corners are rounded with a radius of 5 scaled units.
		Bitmap bitmap = ((BitmapDrawable) uiHelper.getDrawable(R.drawable.tut)).getBitmap();
		Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), 
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setShader(new BitmapShader(bitmap, 
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		int cornerRadius = uiHelper.scale(5);
		canvas.drawRoundRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), 
				cornerRadius, cornerRadius, paint);
		int spacing = uiHelper.scale(10);
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(roundedBitmap);
		imageView.setId(DeviceUtils.generateViewId());
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The image starts below the top bar plus the margin gap.
		imageParams.topMargin = getTopBarHeight() + marginFactor * spacing;
		imageView.setLayoutParams(imageParams);
		panelLayout.addView(imageView);
		TextView textView = new TextView(context);
		uiHelper.setTextSize(textView, 18);
		textView.setTextColor(-4342339);
		textView.setPadding(spacing, 0, spacing, 0);
		textView.setText(R.string.nt);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setId(DeviceUtils.generateViewId());
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.BELOW, imageView.getId());
		textParams.topMargin = spacing;
		textView.setLayoutParams(textParams);
		panelLayout.addView(textView);
		Button button = new Button(context);
		button.setText(android.R.string.ok);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(LayoutHelper.ALIGN_PARENT_START);
		buttonParams.addRule(RelativeLayout.BELOW, textView.getId());
		LayoutHelper.setMarginStart(buttonParams, spacing);
		buttonParams.bottomMargin = spacing;
		buttonParams.topMargin = spacing;
		// The button sits spacing plus the margin gap below the text, for example 10 + 4 * 10 = 50
		// scaled units.
		buttonParams.topMargin += (marginFactor * spacing);
		button.setLayoutParams(buttonParams);
		button.setPadding(spacing * 4, button.getPaddingTop(), spacing * 4, button.getPaddingBottom());
		button.setId(DeviceUtils.generateViewId());
		button.setOnClickListener(new BaseLightOverlayCloseListener(this));
		panelLayout.addView(button);
	}

	protected final void addVibrationSetting(SettingsMenu menu, SharedPreferences prefs) {
		Context context = getContext();
		// The toggle is added only on devices that have a vibrator.
		if (VibrationHelper.hasVibrator(context)) {
			menu.addToggle(context.getString(R.string.set_vib), null, new BaseLightVibrationToggleListener(this), 
					false, isVibrationEnabled(prefs));
		}
	}

	protected final void addBatteryTempSetting(SettingsMenu menu, SharedPreferences prefs) {
		menu.addToggle(getContext().getString(R.string.set_bt_t), null, new BaseLightBatteryTempToggleListener(this), 
				true, isBatteryTempEnabled(prefs));
	}

	protected boolean setBrightnessControlShown(boolean shown) {
		// Returns true only when the stored value changed; an equal value writes nothing.
		if (shown != isBrightnessControlShown(getPreferences())) {
			Editor editor = getPreferences().edit();
			editor.putBoolean("dis_bri", shown);
			PackageUtils.save(editor);
			return true;
		}
		return false;
	}

	protected final void showNotificationTutorial() {
		if (isLollipop()) {
			Context context = getContext();
			// Acts only on Lollipop and only while hasNotificationFlag is false; "l_glntut" is
			// saved before the overlay is created and the notification service started.
			if (!hasNotificationFlag(context)) {
				Editor editor = PackageUtils.getPreferences(context, "").edit();
				editor.putBoolean("l_glntut", true);
				PackageUtils.save(editor);
				createOverlay();
				startNotificationService(context);
			}
		}
	}

	protected final ControlPanel getControls() {
		return controls;
	}

	protected boolean isBatteryLevelDefault() {
		return isSupported();
	}

	protected boolean isBrightnessControlShownDefault() {
		return isSupported();
	}

	// Reuses an existing timer. The beforeTimerStep hook runs before the countdown starts.
	public final void stepTimer() {
		if (timerTask == null) {
			timerTask = new CountdownTimer(this);
		}
		beforeTimerStep();
		timerTask.startTimer();
	}

	protected void onTimerOff() {
	}

	protected void beforeTimerStep() {
	}

	protected final void showPromoOnce() {
		// OverlayHost.active is a static flag that is set here and not cleared in this class, so
		// the promo shows at most once while it stays set.
		if (!OverlayHost.active) {
			OverlayHost.active = true;
			Context context = getContext();
			PromoDialog.show(context, PackageUtils.getPreferences(context, ""), "LED Flashlight", 
					getUiHelper().getDrawable(R.drawable.ic_launcher), new BaseLightContextListener(this));
		}
	}

	// PromoDialog hands its context back through this; the light has nothing to do with it.
	final ContextListener getContextListener() {
		return context -> { };
	}

	protected final void vibrateIfEnabled() {
		// Vibration is off when nothing is stored.
		if (isVibrationEnabled(getPreferences())) {
			VibrationHelper.vibrate(getContext());
		}
	}

}
