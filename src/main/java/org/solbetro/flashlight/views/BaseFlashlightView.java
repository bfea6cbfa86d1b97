/*
 * Abstract base view for the app's light screens: a full-size RelativeLayout that calls its
 * OverlayHost for scaling, the top bar, the screen timeout and view switching. initLayout sets the
 * view up once per attachment and creates the timer handler, so it must run before the auto-hide,
 * onShow and onHide calls that use that handler; onDetach undoes it and clears the host reference.
 * The host brackets each visible period with onShow and onHide, which re-push the screen timeout
 * and re-arm the auto-hide delay. Over the content layout it manages a settings panel opened from
 * the menu button (built in showPanel, animated out by hidePanel, torn down in removePanel) and a
 * separate overlay layer, and each blocks focus and clicks on the content while it is present.
 * Static helpers read shared preferences and pick SDK-specific resources, and the package-level
 * static methods at the end let the listener and runnable classes reach its private steps.
 */
package org.solbetro.flashlight.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.ConfigHelper;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.MessageListener;
import com.devuni.helper.PackageUtils;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.TimerHandler;
import com.devuni.helper.VibrationHelper;
import com.devuni.misc.settings.SettingsMenu;
import com.devuni.share.ShareDialog;
import com.devuni.sharing.ShareManager;
import org.solbetro.flashlight.AdKeys;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.LightMode;
import org.solbetro.flashlight.compat.MessageBar;
import org.solbetro.flashlight.misc.GradientDrawables;
import org.solbetro.flashlight.misc.OrientationOption;
import org.solbetro.flashlight.misc.StrobeController;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.FadingButton;
import org.solbetro.flashlight.ui.buttons.FloatingButton;

@SuppressLint("CommitPrefEdits")
public abstract class BaseFlashlightView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Computed once at class load as SDK 21 or newer; every branch in this class that chooses
	 * between the two UI styles reads this flag.
	 */
	private static final boolean lollipop = DeviceUtils.getSdkVersion() >= 21;
	/**
	 * SDK 21 and newer reads and writes a different key, so a choice stored under the older key
	 * does not carry over to those devices.
	 */
	static final String ledNotificationKey = lollipop ? "settings_led_not_new" : "settings_led_not";
	/**
	 * Each checked flag makes its reflective lookup happen once per process. A constructor stays
	 * null when the SDK is below Jelly Bean or the class cannot be loaded, and callers then fall
	 * back.
	 */
	private static boolean containerChecked;
	private static Constructor containerConstructor;
	private static boolean accessibilityChecked;
	private static Constructor accessibilityConstructor;

	private static int lastMode = -1;

	/**
	 * -1 means not read yet, 1 first run, 0 not first run; caching it means the preference is read
	 * and cleared at most once per instance.
	 */
	private int firstRunState = -1;
	/**
	 * Set by the first initLayout and cleared by onDetach, so setup runs again after each
	 * reattachment.
	 */
	private boolean initialized = false;
	private String pluginId;
	private Object tag;
	private boolean active = false;
	/**
	 * Screen timeout in ms as last set by applyTimeout (6000 or 0); deferred is true after
	 * disableTimeout. The saved pair is a snapshot that layoutPanel takes in compact layouts, and
	 * stateSaved blocks applyTimeout until restoreTimeout puts the snapshot back.
	 */
	private int timeoutMs;
	private boolean deferred;
	private int savedTimeout;
	private boolean savedDeferred;
	private boolean stateSaved;
	/**
	 * Passed to animateButtonVisibility together with hasMenuButton; it is false while an overlay
	 * is up.
	 */
	private boolean animated = true;
	/**
	 * True while the auto-hide is in its stay state; it also makes the next non-stay setDelay pass
	 * the change check even when the delay is unchanged.
	 */
	private boolean resetPending;
	/**
	 * autoHideDelay is the active hide delay in ms, delayOverride marks it as temporary, and
	 * savedDelay holds the delay stashed while the panel is open.
	 */
	private int autoHideDelay;
	private boolean delayOverride;
	private int savedDelay;
	/**
	 * Created in initLayout; message what 1 on this handler hides the controls, with arg1 1
	 * marking a temporary hide.
	 */
	private TimerHandler handler;
	private MessageListener messageListener;
	/**
	 * True while an overlay hides the content; read only by isIdle.
	 */
	private boolean collapsed;
	/**
	 * Cached result of getPreferredLayout; -1 means not resolved yet and onDetach resets it to -1.
	 */
	private int layoutMode = -1;
	private boolean titleSuppressed = false;

	private boolean persistent;
	/**
	 * Whether the top bar should be expanded while the panel is closed; updateTopBarVisibility and
	 * setTopVisible read it.
	 */
	boolean showPluginUi = true;
	
	protected OverlayHost controller;
	private DisplayHelper uiHelper;

	private RelativeLayout overlayLayout;
	RelativeLayout contentLayout;
	private View clickBlocker;
	/**
	 * isShown means the panel is logically open and is set before any animation ends; hiding
	 * covers the hide animation, animating the show, and panelShowPending lasts until
	 * finishPanelShow runs. hideCount counts back presses that closed the panel.
	 */
	private boolean isShown;
	private boolean hiding;
	boolean animating;
	private boolean panelShowPending;
	private int hideCount;
	FloatingButton floatingButton;
	RelativeLayout panelLayout;
	SettingsMenu settingsList;

	Button titleButton;
	Button subtitleButton;
	AlertDialog dialog;
	
	protected int width;
	protected int height;

	private boolean landscape;
	/**
	 * Set when createOverlay builds the overlay invisibly; the next onShow clears it and fades the
	 * overlay in.
	 */
	private boolean overlayShowPending;
	private int tabIndex;

	public BaseFlashlightView(OverlayHost controller)
	{
		super(controller.getContext());
		this.controller = controller;
	}
	
	/**
	 * On Jelly Bean and newer it tries once to find an accessibility-aware container class by
	 * reflection. When the class is absent, or constructing it throws, a plain RelativeLayout is
	 * returned, and a construction failure falls back again on every call.
	 */
	private RelativeLayout createContentContainer()
	{
		if (!containerChecked)
		{
			containerChecked = true;
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
			{
				try
				{
					Class<?> containerClass = Class.forName("org.solbetro.flashlight.views.accessibility.BaseViewContainerAccessibility");
					Class<?>[] types = new Class<?>[] { Context.class, BaseFlashlightView.class };
					containerConstructor = containerClass.getConstructor(types);
				}
				catch (Exception e)
				{
				}
			}
		}
		if (containerConstructor != null)
		{
			try
			{
				return (RelativeLayout)containerConstructor.newInstance(getContext(), this);
			}
			catch (Exception e)
			{
			}
		}
		return new RelativeLayout(getContext());
	}
	
	public final boolean isInitialized()
	{
		return initialized;
	}
	
	/**
	 * Sets the view up on its content layout through initLayout, then tells onLayoutAttached
	 * whether the layout was reused. Returns initLayout's result.
	 */
	public final boolean attachContent(RelativeLayout layout)
	{
		// initLayout runs first, so onLayoutAttached already sees the initialized state and knows
		// whether setup was skipped.
		boolean reused = initLayout(layout);
		onLayoutAttached(layout, reused);
		return reused;
	}

	/**
	 * Returns false when it performed the one-time setup and true when the view was already
	 * initialized, in which case nothing is redone.
	 */
	public boolean initLayout(RelativeLayout clayout)
	{
		if (!initialized)
		{
			initialized = true;
			// Orientation is snapshotted from the host here; later changes arrive through
			// setLandscape.
			landscape = controller.isLandscape();

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			setLayoutParams(params);

			// The handler must exist before setDelay, restartAutoHide or onHide run, because each
			// of them dereferences it.
			messageListener = new TimerMessageListener(this);
			handler = new TimerHandler(messageListener);

			// With resetPending true, the first setDelay(false, d) always takes effect, even for a
			// d equal to the current autoHideDelay of 0.
			resetPending = true;

			// Before SDK 21 the view installs its own accessibility delegate and floating menu
			// button; from 21 on, getFadingButton uses the host's button view instead.
			if (!lollipop)
			{
				if (!accessibilityChecked)
				{
					accessibilityChecked = true;
					if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
					{
						try
						{
							Class<?> container = Class.forName("org.solbetro.flashlight.views.accessibility.BaseViewAccessibility");
							accessibilityConstructor = container.getConstructor();
						}
						catch (Exception e)
						{
						}
					}
				}
				if (accessibilityConstructor != null)
				{
					try
					{
						// If the delegate cannot be created or set, the view continues without it.
						AccessibilityHelper.setAccessibilityDelegate(this, accessibilityConstructor.newInstance());
						AccessibilityHelper.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
					}
					catch (Exception e)
					{
					}
				}

				if (hasMenuButton())
				{
					boolean isTablet = ScreenHelper.isTablet();
					Context context = getContext();

					floatingButton = new FloatingButton(context, getUiHelper());
					params = new RelativeLayout.LayoutParams(floatingButton.getButtonWidth(), floatingButton.getButtonHeight());
					// With a top view the top margin is scale(55) on phones and scale(60) on
					// tablets, and the end margin on the next line is scale(5) or scale(10).
					params.topMargin = computeTopMargin(uiHelper, isTablet, true);
					LayoutHelper.setMarginEnd(params, uiHelper.scale(isTablet ? 10 : 5));
			        params.addRule(LayoutHelper.ALIGN_PARENT_END);
					floatingButton.setLayoutParams(params);

					floatingButton.setOnClickListener(new MenuButtonClickListener(this));
					addView(floatingButton);
				}
			}

			return false;
		}
		return true;
	}

	/**
	 * Four cases, all passed through scale: phone without a top view 5, tablet without 10, phone
	 * with 55, tablet with 60.
	 */
	private static int computeTopMargin(DisplayHelper uiHelper, boolean isTablet, boolean hasTopView)
	{
		return uiHelper.scale(hasTopView ? (isTablet ? 60 : 55) : (isTablet ? 10 : 5));
	}

	public void onPluginEvent(int source, int pluginType, int version, Object tag)
	{
	}

	public final boolean isActive()
	{
		return active;
	}

	/**
	 * Does nothing, returning false, when this view is the strobe view itself or the sequence has
	 * no states. Otherwise it packs the arguments under fixed bundle keys, vibrates once right
	 * away if asked, resets the host's strobe view and only then applies the arguments, and
	 * returns whatever changeView reports, passing this view's name as the origin.
	 */
	public final boolean startStrobe(ArrayList<Integer> lightSequence, boolean repeat, int autoOffMs, boolean tapToExit, boolean vibrate, Object tag)
	{
		if (!getViewName().equals(Strobe.class.getSimpleName()))
		{
			if (StrobeController.countStates(lightSequence) != 0)
			{
				Bundle bundle = new Bundle();
				bundle.putIntegerArrayList("states", lightSequence);
				bundle.putBoolean("repeat", repeat);
				bundle.putInt("timeout", autoOffMs);
				bundle.putBoolean("exit", tapToExit);
				bundle.putBoolean("vibrate", vibrate);
				if (vibrate)
					VibrationHelper.vibrate(getContext());

				OverlayHost controller = this.controller;
				Strobe strobeView = (Strobe)controller.getViewOfClass(Strobe.class);
				strobeView.onReset();
				strobeView.updateArgs(bundle);
				return controller.changeView(strobeView, 1, 1, getViewName(), tag);
			}
		}
		return false;
	}
	
    /**
     * These static readers use the shared preference file with the empty name; each default
     * applies until the user changes the setting.
     */
    public static boolean isPluginIconsEnabled(Context context)
    {
    	return PackageUtils.getPreferences(context, "").getBoolean("settings_picons", true);
    }
    
    /**
     * Exact matches on Build.MODEL against three model strings; such devices are treated as
     * compact by isCompactLayout and get the fixed-width panel in layoutPanel.
     */
    public static boolean isLegacyDevice()
    {
    	return (Build.MODEL.equals("SM-V700") || Build.MODEL.equals("TrueSmart") || Build.MODEL.equals("XS-3"));
    }
    
    public static boolean isAskExitEnabled(Context context)
    {
    	return PackageUtils.getPreferences(context, "").getBoolean("settings_ask_exit", false);
    }
    
    public static boolean isLedNotificationEnabled(Context context)
    {
    	// Defaults to true on SDK 21 and newer; on older SDKs it defaults to true only when
    	// AccessibilityHelper.isEnabled returns false.
    	return PackageUtils.getPreferences(context, "").getBoolean(ledNotificationKey, lollipop || !AccessibilityHelper.isEnabled(context));
    }
    
    public static boolean isKeepScreenEnabled(Context context)
    {
    	return PackageUtils.getPreferences(context, "").getBoolean("settings_ks", true);
    }
    
    public static int getScreenOrientation(Context context)
    {
    	return PackageUtils.getPreferences(context, "").getInt("settings_screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    
    /**
     * The first call on an instance reads the view's own preference file; if the flag is still
     * true it is cleared and saved, and this instance keeps answering true, while instances
     * created later read false.
     */
    public final boolean isFirstRun()
    {
    	if (firstRunState == -1)
    	{
        	SharedPreferences prefs = getPreferences();
    		if (prefs.getBoolean("first_run", true))
    		{
    			firstRunState = 1;
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putBoolean("first_run", false);
    			PackageUtils.save(editor);
    		}
    		else
    			firstRunState = 0;
    	}
    	return firstRunState == 1;
    }

	/**
	 * Returns without effect when there is no fading button, when a panel already exists, or
	 * before onSizeChanged has recorded a positive width.
	 */
	public final void showPanel()
	{
		final FadingButton fbutton = getFadingButton();
		if (fbutton == null)
			return;

		if (panelLayout != null)
			return;

		if (width <= 0)
			return;

		fbutton.setChecked(true);
		isShown = true;
		hideCount = 0;

		// The current auto-hide delay is stashed and the controls are pinned visible; removePanel
		// re-applies the stashed delay.
		savedDelay = autoHideDelay;
		setDelay(true, 0, false);

		DisplayHelper uiHelper = getUiHelper();

		Context context = getContext();
		panelLayout = new RelativeLayout(context);

        int offset;
        // On SDK 21 and newer the panel gets a dark gradient and elevation and starts INVISIBLE,
        // and the top bar is expanded; the older path uses the bitmap panel background and a
        // scaled 3 px vertical inset for the scroll view.
        if (lollipop)
        {
        	GradientDrawable bgshape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xff212121, 0xff2b2b2b });
        	DisplayHelper.setBackgroundPadded(panelLayout, bgshape, 0);
        	DisplayHelper.setElevation(panelLayout, ScreenHelper.dp(6));
        	panelLayout.setVisibility(View.INVISIBLE);

        	MessageBar bar = controller.getLightCompatView();
        	bar.setExpanded(true);

        	offset = 0;
        }
        else
        {
			Drawable backgroundImage = GradientDrawables.createPanelBackground(context, uiHelper);
			DisplayHelper.setBackgroundPadded(panelLayout, backgroundImage, 0);
	        offset = uiHelper.scale(3);
        }
        
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int railRelative = ScreenHelper.dp(15);
		int nativeRail = ScreenHelper.dp(5);
		// Left margin 15 dp and right margin 5 dp, with top and bottom set to the style-dependent
		// offset.
		params.setMargins(railRelative, offset, nativeRail, offset);

		scrollView.setLayoutParams(params);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		scrollView.setVerticalFadingEdgeEnabled(true);
		panelLayout.addView(scrollView);

		settingsList = new SettingsMenu(context, uiHelper);
		if (lollipop)
			settingsList.setDarkStyle();

		// Order matters: subclass settings come first, layoutPanel needs settingsList to exist
		// because it calls updateLayout on it, the global section is appended only when allowed,
		// and finishBuild closes the menu.
		addSettings(settingsList);
		layoutPanel();
		if (isSettingsAllowed())
			buildSettingsMenu(settingsList);
		settingsList.finishBuild();

		scrollView.addView(settingsList);
		
		// Full-size click blocker added on top of the existing children so touches on the content
		// are caught while the panel is open; the panel itself is inserted at child index 0.
		clickBlocker = new PerformClickView(this, context, context);
		clickBlocker.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		clickBlocker.setWillNotDraw(true);
		AccessibilityHelper.setImportantForAccessibility(clickBlocker, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		clickBlocker.setClickable(true);
		addView(clickBlocker);

		// Content descendants cannot take focus while the panel exists; removePanel restores
		// FOCUS_BEFORE_DESCENDANTS.
		contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		addView(panelLayout, 0);

		// Both flags stay set until the posted runnable and finishPanelShow clear them; meanwhile
		// hidePanel refuses to run and handlePressState ignores presses.
		animating = true;
		panelShowPending = true;

		settingsList.post(new HideAnimationRunnable(this));
	}

	/**
	 * Runs its body once per showPanel, because panelShowPending is cleared on the first call.
	 */
	private void finishPanelShow()
	{
		if (panelShowPending)
		{
			panelShowPending = false;
			if (panelLayout != null)
			{
				DisplayHelper.releaseLayer(panelLayout);
				DisplayHelper.enableHardwareLayer(settingsList);
			}
		}
	}

	/**
	 * Returns null below SDK 11, so callers must handle null. The view is disabled but clickable,
	 * so it consumes touches without reacting to them.
	 */
	public static View createBlockerView(Context context)
	{
		View blocker = null;
		if (DeviceUtils.getSdkVersion() >= 11)
		{
			blocker = new View(context);
			blocker.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			blocker.setEnabled(false);
			blocker.setClickable(true);
			AccessibilityHelper.setImportantForAccessibility(blocker, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		else
			blocker = null;
		
		return blocker;
	}

	/**
	 * In landscape or on legacy or wide screens the panel is scaled(372) wide. It is centred, or
	 * pinned to the end edge when a persistent view is in landscape. Elsewhere it fills the width
	 * minus scaled(10) on each side.
	 */
	private void layoutPanel()
	{
		// With no panel this does nothing, so setLandscape may call it at any time.
		if (panelLayout != null)
		{
			boolean tabletLayout = landscape || isLegacyDevice() || ScreenHelper.isWideScreen();
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	        	tabletLayout ? uiHelper.scale(372) : RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        if (tabletLayout)
	        {
				if (landscape && persistent)
				{
        			params.addRule(LayoutHelper.ALIGN_PARENT_END);
        			LayoutHelper.setMarginEnd(params, lollipop ? ScreenHelper.dp(65) : uiHelper.scale(70));
				}
				else
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        }
	        else
	        {
	        	int sideMargin = uiHelper.scale(10);
	        	params.leftMargin = sideMargin;
	        	params.rightMargin = sideMargin;
	        }
			// In a compact layout the first call snapshots the timeout and then disables it.
			// stateSaved stops later calls from snapshotting again, which would record the
			// disabled values: for example timeoutMs 6000 is saved once, and a rotation that runs
			// layoutPanel again keeps that 6000 instead of the 0 left by disableTimeout.
			if (isCompactLayout(true))
			{
				if (lollipop)
					params.topMargin = getTopBarHeight();
				else
				{
					params.bottomMargin = uiHelper.scale(10);
					if (tabletLayout)
				    	params.topMargin = params.bottomMargin;
				}

				setPanelBottomPadding(false);

				if (!stateSaved)
				{
					stateSaved = true;
					savedTimeout = timeoutMs;
					savedDeferred = deferred;
					disableTimeout();
				}
			}
			else
			{
				// Outside compact layouts the panel clears the bottom bar (top bar height on SDK
				// 21 and newer, scale(65) below it) and any timeout snapshot is restored.
				if (lollipop)
					params.topMargin = getTopBarHeight();
				else
					params.bottomMargin = uiHelper.scale(65);

				setPanelBottomPadding(true);
				restoreTimeout();
			}

			// Before SDK 21 a top margin still at 0 gets the default scale(59) or scale(63) on
			// tablets; the compact fixed-width case already set it to scale(10) and keeps it.
			if (!lollipop)
			{
				if (params.topMargin == 0)
					params.topMargin = uiHelper.scale(ScreenHelper.isTablet() ? 63 : 59);
			}

			panelLayout.setLayoutParams(params);
			settingsList.updateLayout();
		}
	}

    /**
     * Each view gets its own preference file, named after getViewName.
     */
    protected final SharedPreferences getPreferences()
    {
    	return PackageUtils.getPreferences(getContext(), getViewName());
    }

	/**
	 * The flag is cleared first because applyTimeout skips all work while stateSaved is set. A
	 * snapshot taken while deferred leaves the timeout disabled.
	 */
	private void restoreTimeout()
	{
		if (stateSaved)
		{
			stateSaved = false;
			if (!savedDeferred)
				setTimeoutEnabled(savedTimeout > 0);
		}
	}

	protected static boolean hasNotificationFlag(Context context)
	{
		return PackageUtils.getPreferences(context, "").getBoolean("l_glntut", false);
	}

    public final OverlayHost getController()
    {
		return controller;
    }

    /**
     * Fetched once from the host and reused; layoutPanel and createMenuButton read the field
     * directly, so a call to this getter has to come first, as showPanel and showShareDialog do.
     */
    public final DisplayHelper getUiHelper()
    {
    	if (uiHelper == null)
    		uiHelper = controller.getScaler();
    	return uiHelper;
    }

    /**
     * Returns null when the service class cannot be loaded.
     */
    private static Intent createNotificationIntent(Context context)
    {
    	Intent intent = null;
    	try
    	{
    		intent = new Intent(context, Class.forName("org.solbetro.flashlight.notification.CuttingEdgeNotificationService"));
    	}
    	catch (Exception e)
    	{
    	}
    	return intent;
    }

    public static void startNotificationService(Context context)
    {
        // Starts the service only on SDK 21 and newer, with the LED notification setting on and
        // the l_glntut flag stored.
        if (lollipop && isLedNotificationEnabled(context) && hasNotificationFlag(context))
    		context.startService(createNotificationIntent(context));
    }

    /**
     * Broadcasts a plugin update to one package. On SDK 12 and newer FLAG_INCLUDE_STOPPED_PACKAGES
     * also reaches receivers in stopped apps.
     */
    public static void sendPluginUpdate(Context context, String packageName, boolean componentEnabled)
    {
    	Intent intent = new Intent("org.solbetro.flashlight.PLUGIN_UPDATE");
    	DeviceUtils.setIntentPackage(intent, packageName);
    	intent.putExtra("ip", packageName);
    	intent.putExtra("act", "update_c");
    	intent.putExtra("cmp_en", componentEnabled);
    	if (DeviceUtils.getSdkVersion() >= 12)
    		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    	context.sendBroadcast(intent);
    }

    /**
     * Three icons by SDK level: 11 and up, 9 to 10, and below 9.
     */
    public static int getNotificationIcon()
    {
    	int sdk = DeviceUtils.getSdkVersion();
    	return sdk >= 11 ? R.drawable.notification_honeycomb
    		: (sdk >= 9 ? R.drawable.notification_gingerbread : R.drawable.notification);
    }

    /**
     * Only on SDK 21 and newer: sets the bottom padding to the bottom bar height or to 0 and keeps
     * the other three sides.
     */
    private void setPanelBottomPadding(boolean show)
    {
		if (lollipop)
	        panelLayout.setPadding(panelLayout.getPaddingLeft(), panelLayout.getPaddingTop(),
	        	panelLayout.getPaddingRight(), show ? getBottomBarHeight() : 0);
    }

	/**
	 * Reverses showPanel: it re-applies the stashed delay, drops the blocker, settings list and
	 * layers, removes the panel, restores content focus and the timeout, and finally calls the
	 * onPanelRemoved hook. Clearing animating and panelShowPending first keeps a later showPanel
	 * or hidePanel from being blocked.
	 */
	private void removePanel()
	{
		if (panelLayout != null)
		{
			animating = false;
			panelShowPending = false;

			// A stashed delay of 0 needs no work, since showPanel already left the controls in the
			// stay state.
			if (savedDelay > 0)
			{
				setDelay(false, savedDelay, false);
				savedDelay = 0;
			}

			if (clickBlocker != null)
			{
				clickBlocker.setOnClickListener(null);
				removeView(clickBlocker);
				clickBlocker = null;
			}

			DisplayHelper.releaseLayer(settingsList);
			settingsList.release();
			settingsList = null;

			DisplayHelper.releaseLayer(contentLayout);
			DisplayHelper.releaseLayer(panelLayout);
			
			panelLayout.setAnimation(null);
			removeView(panelLayout);
			panelLayout = null;
			hiding = false;
			contentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

			restoreTimeout();

			onPanelRemoved();
		}
	}

	/**
	 * Hides the host controls and, when the view has a menu button, the fading button too; temp is
	 * passed through to the host.
	 */
	private void hideUi(boolean temp)
	{
		controller.hideControls(temp);
		if (hasMenuButton())
			getFadingButton().hide();
	}

	private void showUi()
	{
		controller.setTorchHidden(false);
		if (hasMenuButton())
			getFadingButton().show();
	}

	/**
	 * Closes any open dialog and detaches the share buttons' listeners, so a new dialog starts
	 * from empty fields.
	 */
	private void dismissDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		if (titleButton != null)
		{
			titleButton.setOnClickListener(null);
			titleButton = null;
		}
		if (subtitleButton != null)
		{
			subtitleButton.setOnClickListener(null);
			subtitleButton = null;
		}
	}

    public static boolean isLollipop()
    {
    	return lollipop;
    }

    public final String getParentName()
    {
    	return pluginId;
    }

    public final Object getParentTag()
    {
    	return tag;
    }

    public final void setParent(String pluginId, Object tag)
    {
    	this.pluginId = pluginId;
    	this.tag = tag;
    }

	public final void togglePanel()
	{
		handlePressState(getFadingButton());
	}

	/**
	 * Only before SDK 21 and when not suppressed; a null title shows nothing. The label fades over
	 * 200 ms after a 1300 ms offset, fillAfter keeps it invisible, and the view is removed at 200
	 * + 1300 + 50 = 1550 ms, just after the fade ends.
	 */
	public final void showTitleLabel()
	{
		if (!titleSuppressed && !lollipop)
		{
			String title = getTitle();
			if (title != null)
			{
				DisplayHelper uiHelper = getUiHelper();

				TextView label = new TextView(getContext());
				label.setTypeface(null, Typeface.BOLD);
				label.setTextColor(0xffaaaaaa);
				uiHelper.setTextSize(label, 23);
				label.setText(title);

		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        	RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.topMargin = uiHelper.scale(19);
				label.setLayoutParams(params);

				addView(label);

				AlphaAnimation blurAnimation = new AlphaAnimation(1, 0);
				blurAnimation.setFillAfter(true);
				blurAnimation.setDuration(200);
				blurAnimation.setStartOffset(1300);
				label.startAnimation(blurAnimation);

				postDelayed(new ViewRemoveTask(this, label), blurAnimation.getDuration() + blurAnimation.getStartOffset() + 50);
			}
		}
	}

	protected final void suppressTitle()
	{
		titleSuppressed = true;
		// The top bar drops the title on its next refresh; posted, so a view that is not active yet
		// leaves the shared bar alone.
		post(new TopBarUpdateRunnable(this));
	}

	/**
	 * Before SDK 21 this is null when the view has no menu button; hideUi and showUi check
	 * hasMenuButton before using it.
	 */
	public final FadingButton getFadingButton()
	{
		return lollipop ? controller.getButtonView() : floatingButton;
	}

	/**
	 * While the panel is open, only the first back press (hideCount 0) hides it. A press during
	 * the show animation does not count, because panelShowPending is still set. Later presses fall
	 * through to the overlay, or return false.
	 */
	public final boolean handleBack()
	{
		boolean handled = true;
		if (panelLayout != null && hideCount <= 0)
		{
			if (!panelShowPending)
				hideCount++;
			hidePanel();
		}
		else if (overlayLayout != null)
			removeOverlay(true);
		else
			handled = false;
		return handled;
	}

	/**
	 * Requires the content layout to exist already, because getContentLayout(false) does not
	 * create it. The overlay is built invisible, with the timeout and top-bar animation switched
	 * off, and it waits for the next onShow to fade in.
	 */
	protected final void createOverlay()
	{
		if (overlayLayout == null)
		{
			getContentLayout(false).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			setContentVisible(false);
			disableTimeout();
			setTopBarEnabled(false);

			overlayLayout = new RelativeLayout(getContext());
			overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			addView(overlayLayout);

			// The full-size blocker is the overlay's first child, so content added by
			// onCreateOverlay sits above it and taps that miss that content do not reach the views
			// underneath.
			View blocker = new ClickBlockerView(this, getContext());
			blocker.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			blocker.setWillNotDraw(true);
			AccessibilityHelper.setImportantForAccessibility(blocker, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			blocker.setClickable(true);
			overlayLayout.addView(blocker);

			onCreateOverlay(overlayLayout);
			overlayLayout.setVisibility(View.INVISIBLE);

			overlayShowPending = true;
		}
	}

	public final void closeOverlay()
	{
		removeOverlay(true);
	}
	
	/**
	 * With ensureContent true the container is created and added once; with false it returns the
	 * current field, which may be null.
	 */
	public final RelativeLayout getContentLayout(boolean ensureContent)
	{
		if (ensureContent && contentLayout == null)
		{
			contentLayout = createContentContainer();

			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			addView(contentLayout);
		}

		return contentLayout;
	}
	
	/**
	 * The field is cleared at once even on the animated path, so createOverlay can build a new
	 * overlay while the old one fades; the animated path hands the old layout to
	 * RemoveLayoutRunnable, and the direct path removes it with immediate set to true.
	 */
	protected final void removeOverlay(boolean animate)
	{
		if (overlayLayout != null)
		{
			if (animate)
			{
				final RelativeLayout oLayout = overlayLayout;
				controller.getCompat().fadeWithCallback(getUiHelper(), oLayout, false, new RemoveLayoutRunnable(this, oLayout));
			}
			else
				removeLayout(overlayLayout, true);
			overlayLayout = null;
		}
	}

	/**
	 * The hook runs while the layout is still attached; then the layout is removed and content
	 * focus, the collapsed flag and the top bar are restored.
	 */
	private void removeLayout(RelativeLayout layout, boolean immediate)
	{
		onOverlayRemoved(layout, immediate);
		removeView(layout);

		getContentLayout(false).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

		setContentVisible(true);
		setTopBarEnabled(true);
	}

	private boolean isSettingsAllowed()
	{
		Context context = getContext();
		// Settings are always allowed on unmanaged devices; on managed ones only while r_s_global
		// is enabled.
		return !ConfigHelper.isManaged(context) || ConfigHelper.isEnabled(context, "r_s_global");
	}

	public int getTitleResId()
	{
		return 0;
	}

	/**
	 * Drawable of the view's entry in the light-source list; 0 when it has none.
	 */
	public int getMenuRes()
	{
		return 0;
	}

	public void onSetting(String name, boolean checked)
	{
	}

	/**
	 * Marks the view active, completes a pending panel show in case the posted runnable has not
	 * done it, and refreshes an open settings list.
	 */
	public void onShow(boolean resumed)
	{
		active = true;
		onModeChanged(true);
		finishPanelShow();

        if (settingsList != null)
        	settingsList.refresh();

        Context context = getContext();

        // Before SDK 21 on managed devices the menu button's top margin follows the torch button's
        // visibility, and a relayout is requested only when the margin actually changes.
        if (!lollipop && floatingButton != null && ConfigHelper.isManaged(context))
		{
    		View topView = controller.getTorchButton();

	        int offset = computeTopMargin(getUiHelper(), ScreenHelper.isTablet(), topView != null && topView.getVisibility() == View.VISIBLE);
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)floatingButton.getLayoutParams();
        	if (offset != params.topMargin)
        	{
        		params.topMargin = offset;
        		floatingButton.requestLayout();
        	}
		}

        // With a resumed show and a timeout set, the timeout is switched off and then on, so it is
        // pushed again as 6000 ms. A deferred state stays disabled. Otherwise the current
        // timeoutMs is re-pushed unchanged.
        if (resumed && timeoutMs > 0)
        {
        	applyTimeout(false, false);
        	applyTimeout(true, false);
        }
        else if (deferred)
        	disableTimeout();
        else
        	applyTimeout(false, true);

        // The old delay is read first because the stay call zeroes it. For example, with
        // autoHideDelay 3000 the stay call shows the controls and sets resetPending, and
        // setDelay(false, 3000) then passes the change check and schedules a new hide 3000 ms
        // later.
        if (!delayOverride)
        {
        	final int oldDelay = autoHideDelay;
        	setDelay(true, 0, false);
        	if (oldDelay > 0)
        		setDelay(false, oldDelay, false);
        }

        if (resumed)
        	postDelayed(new ShowRunnable(this), 400);

        // A pending overlay fades in right away, or 400 ms later when the view is resumed.
        if (overlayShowPending)
        {
        	overlayShowPending = false;

        	if (resumed)
        		postDelayed(new ShowOverlayRunnable(this), 400);
        	else
        		animateOverlayIn();
        }
	}

	private void animateOverlayIn()
	{
    	controller.getCompat().fadeWithCallback(getUiHelper(), overlayLayout, true, null);
	}

	@Override
	public void onClick(View v)
	{
	}

	protected void onCreateOverlay(RelativeLayout layout)
	{
	}

	protected void onOverlayRemoved(RelativeLayout layout, boolean immediate)
	{
	}

	protected void onLayoutAttached(RelativeLayout layout, boolean reused)
	{
	}

	protected void addSettings(SettingsMenu menu)
	{
	}

	public void onSaveState(Bundle state)
	{
	}

	public void onRestoreState(Bundle state)
	{
	}

	protected int getPreferredLayout()
	{
		return 1;
	}

	/**
	 * If the button is not on screen (hidden by auto-hide), a press only brings the controls back
	 * and restarts the timer. Presses during a show or hide animation are ignored. Otherwise it
	 * toggles the panel, marking it open before the posted ShowPanelRunnable runs.
	 */
	private void handlePressState(FadingButton pressed)
	{
		if (!pressed.isDisplayed())
		{
			restartAutoHide();
			return;
		}

		if (hiding || animating)
			return;

		if (isShown)
			hidePanel();
		else
		{
			animating = true;
			pressed.setChecked(true);
			isShown = true;
			post(new ShowPanelRunnable(this));
		}
	}

	/**
	 * In stay mode it cancels any pending hide, clears the override, zeroes the delay only if it
	 * was not already reset, and shows the controls. Otherwise a call that repeats the current
	 * state is skipped: two calls of setDelay(false, 2000, false) in a row leave the first timer
	 * running. A delay of 0 or less hides the controls at once; a positive delay sends message 1
	 * with arg1 1 when temp.
	 */
	public final void setDelay(boolean stay, int delayMs, boolean temp)
	{
		if (stay)
		{
			handler.removeMessages(1);

			delayOverride = false;
			if (!resetPending)
			{
				autoHideDelay = 0;
				resetPending = true;
			}
			showUi();
		}
		else if (resetPending != stay || delayMs != autoHideDelay)
		{
			handler.removeMessages(1);

			autoHideDelay = delayMs;
			delayOverride = temp;
			resetPending = false;

			if (delayMs > 0)
			{
				handler.sendMessageDelayed(Message.obtain(null, 1, temp ? 1 : 0, 0), delayMs);
			}
			else
				hideUi(temp);
		}
	}

	/**
	 * Shows the controls and re-arms the full delay; with autoHideDelay 0 it only shows them.
	 */
	public final void restartAutoHide()
	{
		showUi();
		handler.removeMessages(1);
		if (autoHideDelay > 0)
			handler.sendEmptyMessageDelayed(1, autoHideDelay);
	}

	/**
	 * With hide set the top bar is refreshed first. On SDK 21 and newer the bar is expanded while
	 * the panel is open or showPluginUi is set, and collapsed otherwise.
	 */
	public final void updateTopBarVisibility(boolean hide)
	{
		if (hide)
			updateTopBar();
		if (lollipop && controller.getLightCompatView() != null)
		{
			if ((isShown ? true : showPluginUi))
				controller.getLightCompatView().setExpanded(true);
			else
				controller.getLightCompatView().setCollapsed(true);
		}
	}
	
	/**
	 * The button animates only when the view has a menu button and the top bar is not disabled by
	 * an overlay; on SDK 21 and newer the bar shows the title unless it is suppressed or null.
	 */
	private void updateTopBar()
	{
		OverlayHost controller = this.controller;
		controller.animateButtonVisibility(animated && hasMenuButton());
		if (lollipop)
		{
			if (getFadingButton() != null)
				getFadingButton().setChecked(isShown);

			if (controller.getLightCompatView() != null)
			{
				String title = getTitle();
				if (!titleSuppressed && title != null)
					controller.getLightCompatView().showText(title);
				else
					controller.getLightCompatView().hideText();
			}
		}
	}

	/**
	 * removePanel and removeOverlay run before controller is cleared, because they call into it
	 * through setDelay, restoreTimeout and setTopBarEnabled. Dropping message 1 keeps a pending
	 * hide from reaching hideUi after the host is gone.
	 */
	public void onDetach(RelativeLayout view)
	{
		if (floatingButton != null)
		{
			floatingButton.release();
			floatingButton = null;
		}
		
		removePanel();
		dismissDialog();

		removeOverlay(false);

		controller = null;
		initialized = false;
		layoutMode = -1;
		messageListener = null;
		if (handler != null)
			handler.removeMessages(1);
	}

	/**
	 * Adds nothing when settings are not allowed. Before SDK 21 the notification toggle sits in
	 * this section; on newer SDKs buildSettingsMenu places it in the global section instead.
	 */
	public final void addLightSettings(SettingsMenu menu)
	{
		if (isSettingsAllowed())
		{
			Context context = getContext();
			menu.addHeader(context.getString(R.string.ll_n));

			SharedPreferences prefs = PackageUtils.getPreferences(context, "");
	    	if (!lollipop)
	    		addNotificationSettings(context, prefs, menu);
			menu.addToggle(context.getString(R.string.set_ks), null, new SettingsKeepScreenListener(this, prefs, context),
				true, isKeepScreenEnabled(context));
		}
	}

	private void addNotificationSettings(Context context, SharedPreferences prefs, SettingsMenu menu)
	{
		menu.addToggle(context.getString(R.string.set_sn), context.getString(R.string.set_sn_sb),
			new LedNotificationToggleListener(this, prefs, context), false, isLedNotificationEnabled(context));
	}

	/**
	 * Only records the state; isIdle reads it.
	 */
	private void setContentVisible(boolean visible)
	{
		collapsed = !visible;
	}

	public boolean hasMenuButton()
	{
		return false;
	}

	public int getExtraFlags()
	{
		return 0;
	}

	public void setLandscape(boolean landscape)
	{
		this.landscape = landscape;
		layoutPanel();
	}

	public final boolean isLandscape()
	{
		return landscape;
	}
	
	protected final void setPersistent()
	{
		persistent = true;
	}

	/**
	 * A null color array gets a default that is transparent at both ends. The divider is 1 px high
	 * and spans the width minus margin on each side.
	 */
	public static View createDividerView(Context context, int[] shaderColors, int margin)
	{
		if (shaderColors == null)
			shaderColors = new int[] { 0x00000000, 0xff00638c, 0xff00638c, 0xff00638c, 0x00000000 };
		GradientDrawable shader = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shaderColors);

		View divider = new View(context);
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		dividerParams.rightMargin = margin;
		dividerParams.leftMargin = margin;
		divider.setLayoutParams(dividerParams);
		DisplayHelper.setBackground(divider, shader);
	
		return divider;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		return false;
	}

	/**
	 * showPanel refuses to build the panel while the stored width is still 0.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		this.width = width;
		this.height = height;
	}

	public void onReset()
	{
	}

	/**
	 * Called by the host while it switches views, so a view can claim its light modes again.
	 */
	public void onRefresh()
	{
	}

	protected void onPanelRemoved()
	{
	}

	/**
	 * Records a zero, deferred timeout even while a snapshot is held; the host is updated only
	 * when this is not the host's secondary view.
	 */
	public final void disableTimeout()
	{
		boolean changed = !isCurrentView();

		deferred = true;
		timeoutMs = 0;

		if (changed)
			controller.setScreenTimeout(0);
	}

	/**
	 * True only when the host's secondary view is this very instance.
	 */
	private boolean isCurrentView()
	{
		BaseFlashlightView current = controller.getSecondaryView();
		return current != null && current == this;
	}

	public final void setTimeoutEnabled(boolean set)
	{
		applyTimeout(set, false);
	}
	
    /**
     * Does nothing while a snapshot is held. With restoring set, timeoutMs is kept and pushed
     * again unchanged.
     */
    private void applyTimeout(boolean set, boolean restoring)
    {
    	boolean changed = !isCurrentView();

    	if (!stateSaved)
    	{
    		deferred = false;
    		// Screen timeout in milliseconds when enabled.
    		if (!restoring)
    			timeoutMs = set ? 6000 : 0;

    		if (changed)
    			controller.setScreenTimeout(timeoutMs);
    	}
    }

	/**
	 * The argument is stored in animated, which the button animation reads, and it is applied at
	 * once only while the view is active.
	 */
	private void setTopBarEnabled(boolean refresh)
	{
		if (lollipop)
		{
			animated = refresh;
			if (active)
				controller.animateButtonVisibility(animated && hasMenuButton());
		}
	}

	/**
	 * Returns without effect with no button or while any animation or pending show is under way.
	 * SDK 21 and newer uses the host's fade-slide transition; older SDKs slide the panel down by
	 * one parent height with acceleration and fillAfter. The timeout is restored before the
	 * animation starts, and the panel is removed later by removePanel.
	 */
	public final void hidePanel()
	{
		FadingButton fbutton = getFadingButton();
		if (fbutton == null || hiding || animating || panelShowPending)
			return;

		fbutton.setChecked(false);
		isShown = false;
		hiding = true;

		Animation animation = null;
		if (lollipop)
		{
			runTransition(false, new PanelHiddenRunnable(this));
		}
		else
		{
			animation = createSlideAnimation(0, 1, false);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setFillAfter(true);
			animation.setAnimationListener(new ViewAnimationListener(this));
		}

		restoreTimeout();

		if (animation != null)
			panelLayout.startAnimation(animation);
	}

	private void runTransition(boolean show, Runnable endRunnable)
	{
		controller.getCompat().fadeSlideVertical(show, panelLayout, endRunnable, getUiHelper());
	}

	/**
	 * From SDK 9 it translates vertically by parent heights. Below that it fades alpha from toY to
	 * fromY, so the hide call (0 to 1) fades from 1 to 0 and the show call fades from 0 to 1.
	 * Durations: 600 or 400 ms on SDK 11+, 600 or 500 ms on 9 to 10, and 300 ms below 9.
	 */
	private static Animation createSlideAnimation(float fromY, float toY, boolean delayed)
	{
		Animation animation;
		if (DeviceUtils.getSdkVersion() >= 9)
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
		else
			animation = new AlphaAnimation(toY, fromY);
		int sdk = DeviceUtils.getSdkVersion();
		animation.setDuration(sdk >= 11 ? (delayed ? 600 : 400) : (sdk >= 9 ? (delayed ? 600 : 500) : 300));

		return animation;
	}

	/**
	 * The row is 48 dp plus the margin twice; when alignRuleId is positive it is placed below that
	 * view with a top margin, and the icon is a 48 dp square.
	 */
	private Button createMenuButton(Context context, Drawable buttonDrawable, String text, String smallText, int margin, int alignRuleId)
	{
        int sizePx = ScreenHelper.dp(48);
		Button button = new Button(context);
		LayoutHelper.clearBackground(button);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sizePx + margin + margin);
		if (alignRuleId > 0)
		{
			params.addRule(RelativeLayout.BELOW, alignRuleId);
	        params.topMargin = margin;
		}
		button.setLayoutParams(params);

		buttonDrawable.setBounds(0, 0, sizePx, sizePx);
		button.setCompoundDrawablePadding(margin);

        LayoutHelper.setSideDrawables(button, buttonDrawable, null);
		button.setText(text);
		button.setTextColor(0xffCCCCCC);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setHorizontalFadingEdgeEnabled(true);
		button.setSingleLine();
		button.setFocusable(true);

		DisplayHelper.setBackgroundPadded(button, uiHelper.getDrawable(R.drawable.list_bg), margin);

        button.setOnClickListener(new ShareLinkClickListener(this, text, smallText));

        return button;
	}

	/**
	 * The global section is built only when isSettingsAllowed holds, which showPanel checks before
	 * calling it.
	 */
	private void buildSettingsMenu(SettingsMenu menu)
	{
		Context context = getContext();
		menu.addHeader(context.getString(R.string.set_glob));

		SharedPreferences prefs = PackageUtils.getPreferences(context, "");

		if (lollipop)
			addNotificationSettings(context, prefs, menu);

		menu.addToggle(context.getString(R.string.set_ask), null, new SettingsAskExitListener(this, prefs), false, isAskExitEnabled(context));
		menu.addToggle(context.getString(R.string.set_pi), context.getString(R.string.set_said), new SettingsPiconsListener(this, prefs, context), true, isPluginIconsEnabled(context));

        // On tablet layouts the orientation spinner lists auto, portrait and landscape; the
        // reverse options come by reflection, and when those fields are missing only the first
        // three are offered.
        if (OverlayHost.isTabletLayout())
        {
        	final int savedOrientation = getScreenOrientation(context);
        	ArrayAdapter<OrientationOption> orientationAdapter = new ArrayAdapter<OrientationOption>(context, android.R.layout.simple_spinner_item);
        	orientationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	orientationAdapter.add(new OrientationOption(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, context.getString(R.string.set_or_a)));
        	orientationAdapter.add(new OrientationOption(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, context.getString(R.string.set_or_p)));
        	orientationAdapter.add(new OrientationOption(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, context.getString(R.string.set_or_l)));
        	try
        	{
        		Field reversePortrait = ActivityInfo.class.getField("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
        		orientationAdapter.add(new OrientationOption(reversePortrait.getInt(null), context.getString(R.string.set_or_pr)));
        		Field reverseLandscape = ActivityInfo.class.getField("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
            	orientationAdapter.add(new OrientationOption(reverseLandscape.getInt(null), context.getString(R.string.set_or_lr)));
        	}
        	catch (Exception e)
        	{
        	}

        	// When the saved value is not listed, the selection stays 0 (auto); if several entries
        	// match, the last one wins.
        	int selectedOrientation = 0;
        	for (int i = 0, count = orientationAdapter.getCount(); i < count; i++)
        	{
        		OrientationOption option = orientationAdapter.getItem(i);
        		if (savedOrientation == option.value)
        			selectedOrientation = i;
        	}

        	menu.addSpinner(context.getString(R.string.set_or), null, orientationAdapter, new SettingsOrientationListener(this, prefs), selectedOrientation, getUiHelper().scale(150));
        }

     	// The share item appears only when the tracker has a share link.
     	if (controller.getTracker().getShareLink() != null)
    		menu.addItem(context.getString(R.string.set_sha), null, uiHelper.getDrawable(R.drawable.share_icon), new ShareClickListener(this));

		menu.addItem(context.getString(R.string.set_pri), context.getString(R.string.set_pri_v), null, new SettingsPrivacyPolicyListener(this));
	}

	public void onModeChanged(boolean entering)
	{
	}

	/**
	 * Told by the host while an interstitial is shown over this view.
	 */
	public void setAdShowing(boolean showing)
	{
	}

	/**
	 * Whether an interstitial may be shown when this view is left.
	 */
	public boolean isDismissible()
	{
		return false;
	}

	/**
	 * Marks the view inactive; when this is not just a pause and a hide is in progress, the panel
	 * is removed at once. The pending hide message is dropped so the controls are not hidden while
	 * the view is off screen.
	 */
	public void onHide(boolean paused)
	{
		active = false;
		onModeChanged(false);
		if (!paused && hiding)
			removePanel();

		handler.removeMessages(1);
	}

	public final boolean isPanelShown()
	{
		return isShown;
	}

	/**
	 * Idle means no overlay hides the content and the panel is closed.
	 */
	public final boolean isIdle()
	{
		return !collapsed && !isShown;
	}

	/**
	 * SDK 21 and newer gets a flat dark rectangle; older SDKs tile the bg bitmap in both
	 * directions.
	 */
	public final Drawable createBackground()
	{
		Drawable background;
		if (lollipop)
		{
			ShapeDrawable bgShape = new ShapeDrawable(new RectShape());
			bgShape.getPaint().setColor(0xff212121);
			background = bgShape;
		}
		else
		{
			DisplayHelper uiHelper = getUiHelper();
			BitmapDrawable bitmapBackground = uiHelper.createDrawable(((BitmapDrawable)uiHelper.getDrawable(R.drawable.bg)).getBitmap());
			background = bitmapBackground;
			bitmapBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}

		return background;
	}

	public final boolean isViewEnabled()
	{
		return controller.getViewDatabase().setEntryMarked(getContext(), getViewName(), false);
	}

	public LightMode acquireLightMode(int state)
	{
		return controller.getModule(state, this);
	}

	public boolean isExclusive()
	{
		return false;
	}

	/**
	 * The preference is always recorded, but the bar is left alone while the panel is shown or
	 * this is the host's secondary view.
	 */
	public final void setTopVisible(boolean visible, boolean animate)
	{
		if (lollipop)
		{
			showPluginUi = visible;
			if (isShown || isCurrentView())
				return;
			if (visible)
				controller.getLightCompatView().setExpanded(animate);
			else
				controller.getLightCompatView().setCollapsed(animate);
		}
	}

	/**
	 * 0 when the host has no bar; otherwise the bar's layout-params height.
	 */
	public final int getTopBarHeight()
	{
		MessageBar bar = controller.getLightCompatView();
		return bar == null ? 0 : bar.getLayoutParams().height;
	}

	public final int getBottomBarHeight()
	{
		return getUiHelper().scale(lollipop ? 60 : 50);
	}

	public final int getTabIndex()
	{
		return tabIndex;
	}

	public final void setTabIndex(int tabIndex)
	{
		this.tabIndex = tabIndex;
	}

	public final ShareManager getTracker()
	{
		return controller.getTracker();
	}

	public void releaseLightMode(int mode)
	{
		controller.updateModules(mode, this);
	}

	/**
	 * Switches to the parent view only when a parent name was set and the host can find it;
	 * otherwise returns false.
	 */
	public boolean openParentView()
	{
		if (pluginId != null)
		{
			BaseFlashlightView plugin = controller.getViewByName(pluginId);
			if (plugin != null)
				return controller.changeView(plugin, 2, 1, null, tag);
		}
		return false;
	}

	public BitmapDrawable getWidgetIcon(int accessibilityYPosition)
	{
		return null;
	}

	public final void requestMode(int mode)
	{
		controller.stopModule(mode);
	}

	/**
	 * Cached after the first call; refresh re-queries only when the cached mode is 3. For example,
	 * a preferred mode of 1 stays 1 even on refresh.
	 */
	public final int resolveLayoutMode(boolean refresh)
	{
		if (layoutMode == -1 || refresh && layoutMode == 3)
			layoutMode = getPreferredLayout();
		return layoutMode;
	}

	public final int getCurrentLayoutMode()
	{
		return resolveLayoutMode(false);
	}

	public final int getStoredLayoutMode()
	{
		return layoutMode;
	}

	public final boolean isCompactLayout(boolean checkLandscape)
	{
		// Legacy devices are always compact. Others need size class 4 or below and, when
		// checkLandscape is set, landscape too.
		return isLegacyDevice() || ScreenHelper.getScreenSize() <= 4 && (!checkLandscape || landscape);
	}

	public int getViewType()
	{
		return 1;
	}

	/**
	 * Version code of a plugin view's package; 0 for the views of this app.
	 */
	public int getScreenDensity()
	{
		return 0;
	}

	public String getPackageTag()
	{
		return null;
	}

	public String getSuffix()
	{
		return null;
	}

	/**
	 * Error text shown when the view reports layout mode 3.
	 */
	public String getSubtitle()
	{
		return null;
	}

	public String getPrimaryKey()
	{
		return AdKeys.PRIMARY_KEY;
	}

	public String getSecondaryKey()
	{
		return AdKeys.SECONDARY_KEY;
	}

	public Drawable getShareIcon()
	{
		return null;
	}

	public String getTitle()
	{
    	int sid = getTitleResId();
		return sid != 0 ? getContext().getString(sid) : null;
	}

	public String getViewName()
	{
		return getClass().getSimpleName();
	}

	public String getDescription()
	{
		return null;
	}

	public String getShareText()
	{
		return null;
	}

	public int getDisplayMode()
	{
		return DeviceUtils.getDisplayMode(getContext());
	}

	// Entry points for the listener and runnable classes of this package.

	static void dispatchUpdateTopBar(BaseFlashlightView view)
	{
		view.updateTopBar();
	}

	/**
	 * Message 1 hides the controls, and arg1 1 marks it as temporary, as encoded by setDelay;
	 * empty messages from restartAutoHide carry arg1 0. Other message codes are ignored.
	 */
	static void handleTimerMessage(BaseFlashlightView view, Message message)
	{
		switch (message.what)
		{
			case 1:
				view.hideUi(message.arg1 == 1);
				break;
			default:
				break;
		}
	}

	static void dispatchRemoveLayout(BaseFlashlightView view, RelativeLayout layout)
	{
		view.removeLayout(layout, false);
	}

	static void dispatchShowTransition(BaseFlashlightView view, Runnable endRunnable)
	{
		view.runTransition(true, endRunnable);
	}

	/**
	 * Any open dialog is closed first, and the new one is kept in dialog so that dismissDialog can
	 * close it later.
	 */
	static void showShareChooser(BaseFlashlightView view, String title, String link)
	{
		view.dismissDialog();
		Context context = view.getContext();
		view.dialog = ShareDialog.create(context, new int[] { 1, 2, 3, 4, 5 }, title, link, "tinyflashlight,android,app,torch",
			view.getUiHelper().getDrawable(R.drawable.share_icon), context.getString(R.string.set_sha));
	}

	static void dispatchPressState(BaseFlashlightView view, FadingButton button)
	{
		view.handlePressState(button);
	}

	static Animation createShowAnimation()
	{
		return createSlideAnimation(1, 0, true);
	}

	static void dispatchShowOverlay(BaseFlashlightView view)
	{
		view.animateOverlayIn();
	}

	/**
	 * Clears the show flag and always returns false.
	 */
	static boolean clearAnimating(BaseFlashlightView view)
	{
		view.animating = false;
		return false;
	}

	static void dispatchFinishShow(BaseFlashlightView view)
	{
		view.finishPanelShow();
	}

	static Intent getNotificationIntent(Context context)
	{
		return createNotificationIntent(context);
	}

	static void dispatchRemovePanel(BaseFlashlightView view)
	{
		view.removePanel();
	}

	/**
	 * Closes any previous dialog and builds a layout with one fixed button; a second button goes
	 * below it only when getShareText is not null, and the fixed id lets the BELOW rule refer to
	 * the first button. The shown dialog is kept for dismissDialog.
	 */
	static void showShareDialog(BaseFlashlightView view)
	{
		view.dismissDialog();
		Context context = view.getContext();
		DisplayHelper uiHelper = view.getUiHelper();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(uiHelper.getDrawable(R.drawable.share_icon));
		builder.setTitle(R.string.set_sha);

		RelativeLayout layout = new RelativeLayout(context);
		int padding = ScreenHelper.dp(7);
		layout.setPadding(padding, padding, padding, padding);

		view.titleButton = view.createMenuButton(context, view.getUiHelper().getDrawable(R.drawable.ic_launcher), "LED Flashlight",
			view.controller.getTracker().getShareLink(), padding, 0);
		view.titleButton.setId(998877661);
		layout.addView(view.titleButton);

		String shareText = view.getShareText();
		if (shareText != null)
		{
			view.subtitleButton = view.createMenuButton(context, view.getShareIcon(), view.getTitle(), shareText, padding, view.titleButton.getId());
			layout.addView(view.subtitleButton);
		}

		builder.setView(layout);
		view.dialog = builder.show();
	}
}
