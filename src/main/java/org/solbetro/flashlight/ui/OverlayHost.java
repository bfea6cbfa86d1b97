/*
 * Hosts the flashlight screen as the activity's root layout and switches between a primary view
 * and an optional secondary view. The secondary view is the one that was primary when an overlay
 * was put on top of it. Views are loaded by name through ViewDatabase from launch intents, saved
 * state or plugin events, and every switch passes through changeView. LightMode modules are kept
 * in a SparseArray with use counts, which are bumped while a new view refreshes and trimmed after
 * each switch. The constructor must be followed by initialize(), which assigns viewDatabase last,
 * before loading, resume/pause or destroy are called. Static fields share the last triggered
 * instance, its open time and a session counter across hosts.
 */
package org.solbetro.flashlight.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.devuni.ads.AdListener;
import com.devuni.ads.AdView;
import com.devuni.ads.InterstitialAd;
import com.devuni.analytics.Analytics;
import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.DisplayHelper;
import com.devuni.helper.LayoutHelper;
import com.devuni.helper.PrefsHelper;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.ConfigHelper;
import com.devuni.sharing.ShareData;
import com.devuni.sharing.ShareManager;

import org.solbetro.flashlight.AdKeys;
import org.solbetro.flashlight.MainActivity;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.FlashMode;
import org.solbetro.flashlight.brightness.LightMode;
import org.solbetro.flashlight.brightness.ModeListener;
import org.solbetro.flashlight.brightness.MoreAppsMode;
import org.solbetro.flashlight.compat.CompatBase;
import org.solbetro.flashlight.compat.MessageBar;
import org.solbetro.flashlight.misc.DisplayHelperFactory;
import org.solbetro.flashlight.ui.buttons.ActionButton;
import org.solbetro.flashlight.ui.buttons.TorchButton;
import org.solbetro.flashlight.ui.db.DataEntry;
import org.solbetro.flashlight.ui.db.ViewDatabase;
import org.solbetro.flashlight.views.BaseFlashlightView;
import org.solbetro.flashlight.views.BaseLight;
import org.solbetro.flashlight.views.LightSources;
import org.solbetro.flashlight.views.Strobe;

public class OverlayHost extends RelativeLayout implements AdListener,
		ModeListener {

	/**
	 * Bumped on each triggered load in loadIntent and again in destroy. DelayedStateRunnable
	 * receives the value current when it was posted, so a later load or a destroy leaves it
	 * holding an older number.
	 */
	static int sessionId;

	/**
	 * Set when a primary host handles an intent with "__i_" true; isRecentlyOpen measures the 1000
	 * ms threshold from it, and resetLastOpenTime sets it back to 0.
	 */
	static long lastOpenTime;

	/**
	 * Set to true by the constructor; nothing in this class resets it.
	 */
	public static boolean created;

	/**
	 * destroy sets this to false.
	 */
	public static boolean active;

	/**
	 * Shared by all instances so the reflective lookup of extraConstructor happens at most once
	 * per process.
	 */
	private static boolean compatInitialized;

	/**
	 * No-argument constructor found by class name on SDK 16 and above; when the lookup fails it
	 * stays null and no accessibility delegate is installed.
	 */
	private static Constructor extraConstructor;

	/**
	 * The primary host that last handled a triggered intent; changeView, destroy and
	 * finishCurrentInstance clear it.
	 */
	private static OverlayHost currentInstance;

	/**
	 * True only while restoreState loads the saved secondary view; changeView then handles error 4
	 * by removing the entry quietly instead of showing a dialog.
	 */
	private boolean restoringState;

	/**
	 * Fixed at construction. It gates the torch and action buttons, the menu, analytics, exit
	 * confirmation and trigger handling, and is passed on to LightMode.create.
	 */
	private final boolean primary;

	private DisplayHelper scaler;

	/**
	 * Orientation recorded by the last updateOrientation call, pushed to views when it flips.
	 */
	private boolean landscape;

	/**
	 * Null until initialize completes and again after destroy; destroy uses it as its guard.
	 */
	ViewDatabase viewDatabase;

	/**
	 * Keyed by modeId. Created lazily by registerModule, and set to null when cleanupModules
	 * empties it and by destroy.
	 */
	private SparseArray<LightMode> modules;

	/**
	 * The container changeView passes to swapViews; each new primary view is added here.
	 */
	private RelativeLayout overlayContainer;

	/**
	 * Taken from the "exsff" extra on a primary host. finishActivity acts only while it is set and
	 * the window has focus; changeView and destroy clear it.
	 */
	private boolean finishPending;

	/**
	 * Set when loadIntent asks for show-when-locked before the view is attached;
	 * onAttachedToWindow applies it.
	 */
	private boolean pendingShowWhenLocked;

	/**
	 * Same deferral as pendingShowWhenLocked, for FLAG_TURN_SCREEN_ON.
	 */
	private boolean pendingTurnScreenOn;

	/**
	 * Set when the removed entry was the secondary view. The next successful changeView consumes
	 * it and forces active to true, so modules get onPrepare.
	 */
	private boolean replacing = false;

	private ActionButton buttonView;

	/**
	 * Created only for a primary host in initialize and released in destroy.
	 */
	TorchButton torchButton;

	private ShareManager tracker;

	/**
	 * Built only below SDK 11 as a 10x10 frame that blocks focus for its descendants and is hidden
	 * from accessibility.
	 */
	private FrameLayout focusLayout;

	/**
	 * Built only on the Lollipop path. It starts GONE and is elevated just above the message bar.
	 */
	private RelativeLayout hiddenLayout;

	BaseFlashlightView primaryView;

	/**
	 * Holds the previous primary while an overlay is shown on top; loadView and
	 * animateOverlay(false) switch back to it.
	 */
	private BaseFlashlightView secondaryView;

	private CompatBase compatHelper;

	private MessageBar lightCompatView;

	private ProgressBar progressBar;

	/**
	 * True between resume() and pause(). Decides whether new modules are started at once and
	 * whether a swapped-in view gets onShow.
	 */
	boolean resumed = false;

	/**
	 * Set by changeView just before swapViews and cleared only in onViewSwapped. While it is true,
	 * showOverlay and animateOverlay do nothing and changeView only refreshes the view passed in.
	 */
	private boolean transitioning = false;

	/**
	 * Set when animateOverlay posts its runnable and cleared through clearBusy, which blocks a
	 * second animation until then.
	 */
	boolean busy;

	/**
	 * Makes destroy's teardown run once, even though its outer reset runs on every call.
	 */
	private boolean destroyed;

	private AdView adView;

	private InterstitialAd interstitialAd;

	// COMPAT:
	// ------------------------------------------------
	private Method keyguardLockedMethod;

	/**
	 * Both KeyguardManager methods are looked up by reflection on first use and cached per
	 * instance.
	 */
	private Method keyguardSecureMethod;
	/**
	 * True only while the new view's onRefresh runs in changeView; updateModuleClass changes
	 * counts only then.
	 */
	private boolean switching = false;
	/**
	 * Registered for ACTION_USER_PRESENT. registerUserPresent unregisters the previous one first,
	 * so a host holds at most one.
	 */
	BroadcastReceiver userPresentReceiver;

	// LIFE CYCLE:
	// ---------------------------------------------------------

	public static boolean isTabletLayout() {
		// True on tablets or on screens that are not wide; for all other screens the host locks to
		// portrait unless a hardware keyboard is out.
		return ScreenHelper.isTablet() || !ScreenHelper.isWide();
	}

	/**
	 * Only sets up flags and match-parent params; the child views, modules and database are built
	 * by initialize().
	 */
	public OverlayHost(Activity context, boolean primary) {
		super(context);
		created = true;
		this.primary = primary;
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(mainLayoutParams);
	}

	/**
	 * Always returns 0 after clearing the shared open time.
	 */
	static long resetLastOpenTime() {
		lastOpenTime = 0L;
		return 0L;
	}

	// ------------------------------------------------------------

	private void addShowWhenLocked() {
		// The pending flag is cleared first so that onAttachedToWindow does not add the flag a
		// second time.
		pendingShowWhenLocked = false;
		getActivityWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void addTurnScreenOn() {
		pendingTurnScreenOn = false;
		getActivityWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	private void showAd() {
		// At most one banner per host, and none for ad-free users. The interstitial is created
		// with it and reports back through this host as its AdListener.
		if (adView == null && !PrefsHelper.isAdFree(getContext())) {
			adView = new AdView(getContext(), AdKeys.primaryAdKeys);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adView.setLayoutParams(layoutParams);

			// The banner is kept out of the accessibility tree.
			AccessibilityHelper
					.setImportantForAccessibility(adView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			addView(adView);
			adView.load();

			interstitialAd = new InterstitialAd(getContext(),
					AdKeys.secondaryAdKeys, this);
		}
	}

	/**
	 * Both fields are nulled, so a second call does nothing.
	 */
	private void hideAd() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}

		if (interstitialAd != null) {
			interstitialAd.release();
			interstitialAd = null;
		}
	}

	// HELPER:
	// -----------------------------------------------------------------

	final void showDefaultView() {
		// Only fills an empty screen, using transition 0 and action type 1; an existing primary
		// view is left alone.
		if (primaryView == null) {
			BaseFlashlightView v = viewDatabase.findActiveView(this);
			if (v != null)
				changeView(v, 0, 1, null, null);
		}
	}

	private DialogInterface.OnClickListener createDismissListener() {
		return new DismissDialogListener(this);
	}

	private void expandTorchButton() {
		if (!torchButton.isExpanded())
			torchButton.setExpanded(true);
	}

	private void collapseTorchButton() {
		if (torchButton.isExpanded())
			torchButton.setExpanded(false);
	}

	/**
	 * Any failure, including a method that could not be found (invoke on a null Method throws), is
	 * caught and reported as not locked.
	 */
	private boolean isKeyguardLocked() {
		initKeyguardMethods();

		boolean isLocked = false;

		try {
			isLocked = ((Boolean) keyguardLockedMethod.invoke(getContext()
					.getSystemService(Activity.KEYGUARD_SERVICE))).booleanValue();
		} catch (Exception e) {
		}

		return isLocked;
	}

	/**
	 * Same pattern as isKeyguardLocked: any failure gives false.
	 */
	final boolean isKeyguardSecure() {
		initKeyguardMethods();

		boolean isSecure = false;

		try {
			isSecure = ((Boolean) keyguardSecureMethod.invoke(getContext()
					.getSystemService(Activity.KEYGUARD_SERVICE))).booleanValue();
		} catch (Exception e) {
		}

		return isSecure;
	}

	/**
	 * Both lookups share one try. If the first throws, neither is cached and the lookup runs again
	 * on the next call; if only the second throws, isKeyguardSecure keeps returning false.
	 */
	private void initKeyguardMethods() {
		if (keyguardLockedMethod == null) {
			try {
				keyguardLockedMethod = KeyguardManager.class
						.getMethod("isKeyguardLocked");

				keyguardSecureMethod = KeyguardManager.class.getMethod("isKeyguardSecure");
			} catch (Exception e) {
			}
		}
	}

	final void unregisterUserPresent() {
		if (userPresentReceiver != null) {
			getContext().unregisterReceiver(userPresentReceiver);
			userPresentReceiver = null;
		}
	}

	private void finishActivity() {
		// Needs both a pending finish request and window focus; pause calls this below SDK 11, and
		// stopAnalytics calls it from SDK 11 on.
		if (finishPending && hasWindowFocus()) {
			finishPending = false;
			destroy();

			// The host is destroyed and the show-when-locked flag removed before the activity
			// finishes.
			getActivityWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

			if (DeviceUtils.getSdkVersion() >= 19)
				getActivityWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			((Activity) getContext()).finish();

			// overridePendingTransition(0, 0) is called by reflection so that the finish plays no
			// animation.
			if (DeviceUtils.getSdkVersion() >= 5) {
				try {
					Method m = Activity.class.getMethod("overridePendingTransition",
							new Class[] { Integer.TYPE, Integer.TYPE });

					m.invoke(getContext(), Integer.valueOf(0), Integer.valueOf(0));
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Forwards a setting change to both shown views; either may be null.
	 */
	private void notifyViewChanged(String reason, boolean active) {

		if (primaryView != null)
			primaryView.onSetting(reason, active);

		if (secondaryView != null)
			secondaryView.onSetting(reason, active);

	}

	/**
	 * A module registered while the host is resumed is started at once, matching modules already
	 * started by notifyModules(1).
	 */
	private void registerModule(LightMode module) {
		if (modules == null)
			modules = new SparseArray<LightMode>();

		module.setListener(this);
		modules.put(module.modeId, module);

		if (resumed)
			module.onStart(getContext());
	}

	/**
	 * Acts only during a view refresh, only on modules with a positive count and only when data is
	 * given. Example: a module with useCount 1 and dataClass A gets data of class B inside
	 * onRefresh; dataClass becomes B and useCount 2, and cleanupModules then lowers it to 1, so it
	 * survives the switch.
	 */
	private void updateModuleClass(LightMode m, Object modeData) {
		// check if module type is still the same
		if (switching && m.useCount > 0 && modeData != null) {
			boolean changed = m.dataClass == null
					|| !m.dataClass.equals(modeData.getClass());

			if (changed) {
				m.dataClass = modeData.getClass();
				++m.useCount;
			}
		}
	}

	/**
	 * Any earlier receiver is dropped before the new one is registered.
	 */
	static void registerUserPresent(OverlayHost host, Intent intent) {
		host.unregisterUserPresent();
		host.userPresentReceiver = new IntentBroadcastReceiver(host, intent);
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		host.getContext().registerReceiver(host.userPresentReceiver, filter);
	}

	static void removeEntry(OverlayHost host, String className) {
		host.onEntryRemoved(className);
	}

	/**
	 * A null entry does nothing; otherwise the entry's market IDs go to the share manager.
	 */
	static void openEntryStorePage(OverlayHost host, String className, DataEntry entry) {
		if (entry != null) {
			host.getTracker().share(host.getContext(), new ShareData(
					entry.getMarket(), className, entry.getMarketId(),
					entry.getMarketWebId()));
		}
	}

	/**
	 * Returns true when a view change happened or the secondary view was brought back. A name
	 * equal to the primary view returns false; a Strobe there only gets the new extras.
	 */
	private boolean loadView(String className, int transition, boolean openExit,
			int actionType, String parentName, Object data, Intent i) {
		boolean loaded = false;
		int loadContext = 1;
		BaseFlashlightView pv = null;

		if (className != null) {
			boolean isStrobe = Strobe.class.getSimpleName().equals(className);

			if (primaryView != null && primaryView.getViewName().equals(className)) {
				// same strobe already shown: only pass the new arguments
				if (isStrobe) {
					Strobe strobe = (Strobe) primaryView;
					strobe.setParent(null, null);
					strobe.updateArgs(i != null ? i.getExtras() : null);
				}

				return false;
			} else if (secondaryView != null && secondaryView.getViewName().equals(className)) {
				// Switching back to the secondary view returns true whatever animateOverlay
				// achieves.
				animateOverlay(false);
				return true;
			} else {
				if (isStrobe) {
					pv = ViewDatabase.createView(this, Strobe.class);
					((Strobe) pv).updateArgs(i != null ? i.getExtras() : null);
				} else {
					pv = viewDatabase.openView(this, className);
				}

				// a missing view requested with context 4 is loaded with context 1
				if (actionType != 4 || pv != null)
					loadContext = actionType;
			}
		} else {
			loadContext = actionType;
		}

		// openExit is true only from loadIntent. A missing or unnamed view then falls back to the
		// active view, and having none at all is fatal.
		if (pv == null && openExit) {
			// try to show a default item
			pv = viewDatabase.findActiveView(this);

			if (pv == null)
			    throw new RuntimeException("No default view");
		}

		if (pv != null)
			loaded = changeView(pv, transition, loadContext, parentName, data);

		return loaded;
	}

	/**
	 * True when a current instance exists, more than 1000 ms have passed since lastOpenTime and,
	 * if ensureOpen, that instance is resumed. Example: opened at t; a call at t+500 gives false,
	 * at t+1500 true.
	 */
	private static boolean isRecentlyOpen(boolean ensureOpen) {
		return currentInstance != null
				&& (System.currentTimeMillis() - lastOpenTime) > 1000
				&& (!ensureOpen || currentInstance.resumed);
	}

	public static boolean isRecentlyOpenPublic(boolean ensureOpen) {
		return isRecentlyOpen(ensureOpen);
	}

	/**
	 * The database entry is removed and flushed first; then the screen is repaired. Nothing shown:
	 * default view. Removed view is primary: active view with transition 1. Removed view is
	 * secondary: it is replaced by the active view and the next switch is marked as replacing.
	 */
	private void onEntryRemoved(String pn) {
		final DataEntry lie = viewDatabase.findEntry(pn);

		if (lie != null) {
			Context context = getContext();
			viewDatabase.removeEntry(context, lie);
			viewDatabase.flushEntries(context);
		}

		if (primaryView == null) {
			showDefaultView();
		} else if (primaryView.getViewName().equals(pn)) {
			BaseFlashlightView v = viewDatabase
					.findActiveView(this);
			if (v != null)
				changeView(v, 1, 1, null, null);
		} else if (secondaryView != null && secondaryView.getViewName().equals(pn)) {
			ViewDatabase.refreshView(secondaryView);
			secondaryView = viewDatabase.findActiveView(this);
			replacing = true;
		}

		notifyViewChanged(pn, false);
	}

	private static boolean isHardKeyboardExposed(Configuration config) {
		// HARDKEYBOARDHIDDEN_NO means a hardware keyboard is currently exposed.
		return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
	}

	/**
	 * Event 1 starts, 2 stops and 3 releases every module; any other value is ignored. Stop and
	 * release are passed true here, while cleanupModules passes false.
	 */
	private void notifyModules(int event) {
		if (modules != null) {
			Context context = getContext();
			SparseArray<LightMode> arr = modules;
			LightMode module;
			int size = modules.size();

			for (int i = 0; i < size; ++i) {
				module = arr.valueAt(i);

				switch (event) {
				case 1:
					module.onStart(context);
					break;

				case 2:
					module.onStop(context, true);
					break;

				case 3:
					module.release(context, true);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Returns whether the orientation flipped since the last call and records the new one.
	 * Example: landscape false with a landscape config gives true and sets landscape.
	 */
	private boolean updateOrientation(Configuration config) {
		boolean changed;
		boolean sideways;
		sideways = Configuration.ORIENTATION_LANDSCAPE == config.orientation;

		changed = landscape != sideways;
		landscape = sideways;

		return changed;
	}

	static void openStorePage(OverlayHost host) {
		host.getTracker().open(host.getContext());
	}

	/**
	 * useCount is a use count: each successful view change takes one away, and a module that
	 * reaches 0 is stopped (if resumed), released and removed. Modules registered with useCount 0 are
	 * never counted down, so they are never removed here; when show is true they only get
	 * onPrepare.
	 */
	private void cleanupModules(boolean show) {
		// remove all unused modules
		if (modules != null) {
			Context context = getContext();
			SparseArray<LightMode> arr = modules;
			LightMode module;
			int size = arr.size();

			for (int i = 0; i < size; ++i) {
				module = arr.valueAt(i);

				// Only counted modules are decremented; modules registered with useCount 0 fall
				// through to onPrepare when show is set.
				if (module.useCount > 0) {
					--module.useCount;

					if (module.useCount == 0) {
						// not used
						if (this.resumed)
							module.onStop(context, false);

						module.release(context, false);

						// Removing at index i shifts later entries down, so i and size step back
						// to revisit this slot. Example: size 3, removal at 1; the former third
						// entry is checked at index 1, and the loop ends at size 2.
						arr.remove(arr.keyAt(i));
						--i;
						--size;
					} else if (show)
						module.onPrepare(context);
				} else if (show)
					module.onPrepare(context);
			}

			// An empty array is dropped; registerModule creates a new one when needed.
			if (size <= 0)
				modules = null;
		}
	}

	/**
	 * Always returns false after releasing the animation lock.
	 */
	static boolean clearBusy(OverlayHost host) {
		host.busy = false;
		return false;
	}

	public static boolean finishCurrentInstance() {
		boolean result = false;

		if (isRecentlyOpen(false)) {
			// currentInstance is cleared before finish, so a second call finds nothing to finish.
			OverlayHost fs = currentInstance;
			currentInstance = null;
			((Activity) fs.getContext()).finish();

			result = true;
		}

		return result;
	}

	// VIEW MANAGEMENT:
	// ----------------------------------------------

	public final BaseFlashlightView getSecondaryView() {
		return secondaryView;
	}

	public final FrameLayout getFocusLayout() {
		return focusLayout;
	}

	/**
	 * From API 21 the helper is loaded by class name; below that the base class is used. If the
	 * load fails, null is returned and the load is tried again on the next call.
	 */
	public final CompatBase getCompat() {
		if (compatHelper == null) {
			if (DeviceUtils.getSdkVersion() >= 21) {
				try {
					compatHelper = (CompatBase) Class.forName(
							"org.solbetro.flashlight.compat.CuttingEdge").newInstance();
				} catch (Exception e) {
				}
			} else
				compatHelper = new CompatBase();
		}

		return compatHelper;
	}

	public final ActionButton getButtonView() {
		return buttonView;
	}

	public final MessageBar getLightCompatView() {
		return lightCompatView;
	}

	public final RelativeLayout getHiddenLayout() {
		return hiddenLayout;
	}

	/**
	 * The bar is removed from whichever layout showProgress added it to; both choices are
	 * RelativeLayouts.
	 */
	protected void removeProgress() {
		if (progressBar != null) {
			RelativeLayout parent = (RelativeLayout) progressBar
					.getParent();
			parent.removeView(progressBar);
			progressBar = null;
		}
	}

	// EVENTS
	// ---------------------------------------------------------

	public final LightMode getModule(int modeId, Object modeData) {
		// Returns the registered module for modeId or creates and registers a new one;
		// LightMode.create returning null makes this return null. Data class tracking only counts
		// while a view is refreshing.
		LightMode module = null;

		if (modules != null)
			module = modules.get(modeId, null);

		if (module == null) {
			module = LightMode.create(modeId, getContext(), primary);

			if (module != null)
				registerModule(module);
		}

		if (module != null)
			updateModuleClass(module, modeData);

		return module;
	}

	public final BaseFlashlightView getViewOfClass(Class cls) {
		return ViewDatabase.createView(this, cls);
	}

	public final BaseFlashlightView getViewByName(String className) {
		return viewDatabase.openView(this, className);
	}

	@Override
	public void onAdLoaded() {
	}

	public final void setAdPosition(int position) {
		if (adView != null)
			adView.setPosition(position);
	}

	@Override
	public final void onModeChanged(int modeId, int event, int mode,
			Object modeData, boolean inCall) {
		// Other modules hear each event, but the module that raised it does not; during a call no
		// module is told.
		if (modules != null && !inCall) {
			SparseArray<LightMode> mm = modules;
			LightMode module;
			int size = mm.size();

			for (int i = 0; i < size; ++i) {
				module = mm.valueAt(i);

				if (module.modeId != modeId)
					module.onEvent(modeId, event, mode, modeData);
			}
		}

		// For mode 3, modeData is a package name and is only handled when it is a flashlight
		// package.
		if (!inCall && modeId == 3) {
			String pn = (String) modeData;

			switch (event) {
			case 1:
				// Event 1 for a package not shown in either view: it is opened and refreshed, and
				// views are told it became active when its layout mode is 2 or 7.
				if (ViewDatabase.isFlashlightPackage(pn)
						&& (primaryView == null || !primaryView
								.getViewName().equals(pn))
						&& (secondaryView == null || !secondaryView
								.getViewName().equals(pn))) {
					BaseFlashlightView pv = viewDatabase.openView(this, pn);

					if (pv != null) {
						int mode1 = pv.getCurrentLayoutMode();

						ViewDatabase.refreshView(pv);

						switch (mode1) {
						case 2:
						case 7:
							notifyViewChanged(pn, true);
							break;
						default:
							break;
						}
					}
				}
				break;

			case 2:
				// Event 2 for a package shown in either view: it is reopened and made primary with
				// transition 1.
				if (ViewDatabase.isFlashlightPackage(pn)
						&& ((primaryView != null && primaryView
								.getViewName().equals(pn)) || (secondaryView != null && secondaryView
								.getViewName().equals(pn)))) {
					BaseFlashlightView pvv = viewDatabase.openView(this, pn);
					if (pvv != null)
						changeView(pvv, 1, 1, null, null);
				}
				break;

			case 3:
				if (ViewDatabase.isFlashlightPackage(pn))
					onEntryRemoved(pn);
				break;

			default:
				break;
			}
		}

		// The primary view hears events even during a call; the secondary view does not.
		if (primaryView != null && primaryView.isInitialized())
			primaryView.onPluginEvent(modeId, event, mode, modeData);

		if (!inCall) {
			if (secondaryView != null && secondaryView.isInitialized())
				secondaryView.onPluginEvent(modeId, event, mode, modeData);
		}
	}

	// STATE MANAGEMENT:
	// ------------------------------------------------------

	public final void handleConfigurationChange(Configuration config) {
		// On phone layouts an exposed hardware keyboard unlocks the orientation, and a hidden one
		// locks it to portrait again if it is unlocked.
		if (!isTabletLayout()) {
			Activity activity = (Activity) getContext();
			boolean keyboardExposed = isHardKeyboardExposed(config);
			int lockedOrientation = activity.getRequestedOrientation();
			if (keyboardExposed && lockedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			else if (!keyboardExposed && lockedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Views are only told about real flips; the secondary view only once initialized.
		if (updateOrientation(config)) {
			if (primaryView != null)
				primaryView.setLandscape(landscape);

			if (secondaryView != null && secondaryView.isInitialized())
				secondaryView.setLandscape(landscape);
		}
	}

	public final void restoreState(Bundle savedInstanceState) {
		Activity a = (Activity) getContext();
		Intent intent = a.getIntent();
		// Without saved state the launch intent is loaded as it is.
		if (savedInstanceState == null) {
			loadIntent(intent);
		} else {
			if (intent == null) {
				intent = new Intent();
			}
			// Load context 3 marks every load below as a restore.
			intent.putExtra("tf_load_ctx", 3);

			String secondaryName = savedInstanceState.getString("__ksbr_");
			// The secondary view is restored first, with restoringState set so a missing entry is
			// removed without a dialog.
			if (secondaryName != null) {
				// restore secondary plugin first
				intent.putExtra("tf_load", secondaryName);
				restoringState = true;
				loadIntent(intent);
				restoringState = false;

				if (primaryView != null
						&& primaryView.getViewName().equals(secondaryName))
					primaryView.onRestoreState(savedInstanceState
							.getBundle("__ksbb_"));
			}

			String s = savedInstanceState.getString("__ksr_");
			if (s != null) {
				// When a secondary view was saved, the saved primary must be LightSources, and
				// showOverlay moves the restored view back into secondaryView.
				if (secondaryName != null) {
					if (s.equals(LightSources.class.getSimpleName()))
						showOverlay(ViewDatabase.createView(this, LightSources.class), 0);
					else {
						throw new RuntimeException(
								"Unknown overlay refName: " + s);
					}
				} else {
					intent.putExtra("tf_load", s);
					loadIntent(intent);
				}

				// A saved bundle is only handed over when the shown view's name matches the saved
				// name.
				if (primaryView != null
						&& primaryView.getViewName().equals(s))
					primaryView.onRestoreState(savedInstanceState
							.getBundle("__ksb_"));
			} else if (secondaryName == null)
				loadIntent(intent);
		}
	}

	protected final void showProgress(RelativeLayout container) {
		// At most one progress bar exists; it goes into the given container or, when that is null,
		// into this layout.
		if (progressBar == null) {
			progressBar = new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyleLarge);
			progressBar.setIndeterminate(true);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(layoutParams);

			if (container != null)
				container.addView(progressBar);
			else
				addView(progressBar);
		}
	}

	protected void swapViews(final RelativeLayout container,
			BaseFlashlightView pv, BaseFlashlightView prevView, int transition,
			int actionType, String parentName, Object modeData) {
		// The new view is attached before configureView, and onViewSwapped is the only place that
		// clears transitioning, so an override must still call it or overlays stay blocked.
		if (prevView != null)
			container.removeView(prevView);

		container.addView(pv);

		configureView(pv, prevView, actionType, parentName, modeData);
		onViewSwapped(pv, prevView);
	}

	protected final void onViewSwapped(BaseFlashlightView pv,
			BaseFlashlightView prevView) {
		// A previous view kept as secondaryView is not refreshed, so it stays ready to come back.
		if (prevView != null && secondaryView != prevView)
			ViewDatabase.refreshView(prevView);

		// When paused, the view is not shown here; resume() shows it later.
		if (resumed && !pv.isActive())
			pv.onShow(false);

		transitioning = false;
	}

	protected final void configureView(BaseFlashlightView pv,
			BaseFlashlightView prevView, int actionType,
			String parentName, Object handle) {
		// One-time setup: parent, tab index from the action type and content. The title label is
		// shown when attachContent returns false.
		if (!pv.isInitialized()) {
			pv.setParent(parentName, handle);

			pv.setTabIndex(actionType);
			boolean canUseCache = pv.attachContent(pv.getContentLayout(true));

			if (!canUseCache)
				pv.showTitleLabel();
		}

		pv.updateTopBarVisibility(prevView != null);
		// Mode ID 0 notifies every module.
		stopModule(0);

		// Leaving the LightSources overlay collapses the torch button.
		if (prevView != null && prevView instanceof LightSources)
			collapseTorchButton();
	}

	// SETUP:
	// --------------------------------------------------

	public final boolean loadIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		int actionType;

		// Launching from history gives context 3 and other launches 4, but when extras exist
		// "tf_load_ctx" overrides it with a default of 4.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
			actionType = 3;
		else
			actionType = 4;

		String className = null;

		if (extras != null) {
			className = extras.getString("tf_load");

			actionType = extras.getInt("tf_load_ctx", 4);

			if (DeviceUtils.getSdkVersion() >= 5) {
				boolean attached = getWindowAttachCount() != 0;

				// Lock-screen flags are applied now if the view was ever attached and are
				// otherwise deferred to onAttachedToWindow.
				if (extras.getBoolean("tf_over_ls", false)) {
					if (attached)
						addShowWhenLocked();
					else
						pendingShowWhenLocked = true;
				}

				if (extras.getBoolean("tf_turn_ls", false)) {
					if (attached)
						addTurnScreenOn();
					else
						pendingTurnScreenOn = true;
				}
			}

			// Context 2 starts a widget refresh on a background thread.
			if (actionType == 2) {
				new Thread(new WidgetRefreshRunnable(
						this)).start();
			}
		}

		boolean loaded = loadView(className, 0, true, actionType, null, null,
				intent);

		if (className != null) {
			if (primary) {
				if (intent.getBooleanExtra("exsff", false))
					finishPending = true;
				else
					finishPending = false;
			}

			boolean trigger = intent
					.getBooleanExtra("__i_", false);

			// A triggered primary load records itself as current, stamps the time and starts a new
			// session. A positive "tout" posts a delayed runnable tied to that session, with
			// "toutv" passed as the keep flag.
			if (primary && trigger) {
				currentInstance = this;
				lastOpenTime = System.currentTimeMillis();

				int timeout = intent.getIntExtra("tout", 0);
				sessionId++;

				if (timeout > 0) {
					boolean keep = intent.getBooleanExtra("toutv", false);
					postDelayed(new DelayedStateRunnable(this, sessionId, keep),
							timeout);
				}
			}

			// Every named load is announced by broadcast with "la" 4 and the view name under "rn".
			Intent data = FlashMode.createIntent();
			data.putExtra("la", 4);
			data.putExtra("rn", className);
			FlashMode.broadcast(getContext(), data);
		}

		return loaded;
	}

	public final boolean createMenu(Menu menu) {
		if (primary) {
			// Only primary hosts add menu item 1; its icon is looked up by field name, and a
			// failure leaves it without an icon.
			MenuItem mi = menu.add(0, 1, 0, R.string.set);

			try {
				mi.setIcon(android.R.drawable.class
						.getField("ic_menu_preferences").getInt(null));
			} catch (Exception e) {
			}

			return true;
		}

		return false;
	}

	public final boolean openView(String className, int transition, String parentName,
			Object data) {
		// Named opens never fall back to a default view and always use action type 1.
		return loadView(className, transition, false, 1, parentName, data, null);
	}

	public final boolean showOverlay(BaseFlashlightView pv, int transition) {
		boolean changed = false;

		// Ignored during a transition or while an overlay is already shown.
		if (!transitioning && secondaryView == null) {
			if (primaryView == null) {
				changed = changeView(pv, transition, 1, null, null);

				if (changed)
					expandTorchButton();
			} else {
				// The current primary becomes secondaryView before the change, so changeView sees
				// both fields equal, computes active false and does not refresh the covered view.
				// A failed change undoes this.
				secondaryView = primaryView;

				changed = changeView(pv, transition, 1, null, null);

				if (changed)
					expandTorchButton();
				else
					secondaryView = null;
			}
		}

		return changed;
	}

	public final boolean changeView(BaseFlashlightView pv, int transition,
			int actionType, String parentName, Object data) {
		boolean success = false;

		// do not allow re-adding same plugin
		if (pv != primaryView) {
			// Any view change ends the triggered-session tracking and cancels a pending finish.
			currentInstance = null;
			finishPending = false;

			// During a transition or for the same name at the same density, the passed view is
			// only refreshed and false is returned.
			if (transitioning)
				ViewDatabase.refreshView(pv);
			else if (primaryView != null
					&& pv.getViewName().equals(
							primaryView.getViewName())
					&& primaryView.getScreenDensity() == pv
							.getScreenDensity()) {
				// nothing changed
				ViewDatabase.refreshView(pv);
			} else {
				// Mode 2 means the view can be shown; any other code gives a dialog, silent
				// removal or a restart.
				int errorCode = pv.resolveLayoutMode(true);

				if (errorCode != 2) {

					String title = null;

					// Code 1 updates the stored entry and, while an overlay is shown, tells the
					// primary view.
					if (errorCode == 1) {
						viewDatabase.updateEntryFor(pv);

						if (secondaryView != null && primaryView != null)
							primaryView.onSetting(null, true);
					}

					if (errorCode == 3)
						title = pv.getSubtitle();

					String pn = pv.getViewName();
					Drawable dd = pv.getShareIcon();

					Context context = getContext();

					// Code 7 tears this host down, relaunches MainActivity in a new task with the
					// view name, and ends the process.
					if (errorCode == 7) {
						pause();
						destroy();
						((Activity) getContext()).finish();

						Intent flf = new Intent(context, MainActivity.class);
						flf.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						flf.putExtra("tf_load", pn);
						context.getApplicationContext().startActivity(flf);
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);

						if (dd != null)
							dialog.setIcon(dd);

						dialog.setOnCancelListener(new CancelListener(this));

						if (errorCode < 1000) {
							switch (errorCode) {
							case 1:
								dialog.setTitle(R.string.vm_no_t);
								dialog.setMessage(R.string.vm_no_m);
								dialog.setPositiveButton(android.R.string.ok,
										createDismissListener());
								break;
							case 3:
								dialog.setTitle(R.string.vm_et);

								if (title != null)
									dialog.setMessage(title);
								else
									dialog.setMessage(R.string.vm_em);

								dialog.setPositiveButton(android.R.string.ok,
										createDismissListener());
								break;
							case 4:
								DataEntry lie = viewDatabase.findEntry(pn);

								// With a stored entry and no restore in progress, the user picks
								// between the two buttons; otherwise the entry is removed and
								// false is returned.
								if (!restoringState && lie != null) {
									dialog.setTitle(R.string.vm_nit);
									dialog.setMessage(R.string.vm_nim);

									DialogInterface.OnClickListener listener = new DataEntryDialogListener(this, pn, lie);

									dialog.setPositiveButton(R.string.vm_nii, listener);
									dialog.setNegativeButton(R.string.vm_nir, listener);
								} else {
									onEntryRemoved(pn);
									return success;
								}

								break;
							case 5:
								dialog.setTitle(R.string.vm_sdt);
								dialog.setMessage(R.string.vm_sdm);
								dialog.setPositiveButton(android.R.string.ok,
										createDismissListener());
								break;
							case 6:
								dialog.setTitle(R.string.vm_vt);
								dialog.setMessage(R.string.vm_vm);
								dialog.setPositiveButton(R.string.vm_vu,
										new ConfirmDialogListener(this));
								dialog.setNegativeButton(android.R.string.cancel,
										createDismissListener());
								break;
							default:
								break;
							}
						} else {
							dialog.setTitle(R.string.vm_iet);
							dialog.setMessage(context.getString(
									R.string.vm_iem, errorCode));
							dialog.setPositiveButton(android.R.string.ok,
									createDismissListener());
						}

						dialog.show();
					}
				} else {
					transitioning = true;
					boolean active;

					// Leaving an overlay: a different target means the covered view is refreshed
					// and modules are prepared; returning to the covered view announces its title
					// and skips preparation. Either way the secondary slot is cleared.
					if (secondaryView != null && secondaryView != primaryView) {
						// a secondary view already exists
						if (secondaryView != pv) {
							ViewDatabase.refreshView(secondaryView);
							active = true;
						} else {
							String pn = pv.getTitle();

							if (pn != null)
								AccessibilityHelper.announce(this, pn);

							active = false;
						}

						secondaryView = null;
					} else
						active = secondaryView == null
								|| secondaryView != primaryView;

					if (replacing) {
						replacing = false;
						active = true;
					}

					if (primaryView != null && primaryView.isActive())
						primaryView.onHide(false);

					BaseFlashlightView ppv = primaryView;
					primaryView = pv;

					viewDatabase.updateEntryFor(pv);

					// While switching is true, getModule and updateModules calls made during
					// onRefresh can bump module counts before cleanupModules trims them.
					switching = true;
					pv.onRefresh();
					switching = false;

					cleanupModules(active);

					swapViews(overlayContainer, pv, ppv, transition, actionType, parentName, data);
					success = true;
				}
			}
		}

		return success;
	}

	@Override
	public void onAdFailed() {
	}

	@Override
	public void onAdOpened() {
	}

	public final void stopModule(int modeId) {
		if (modules != null) {
			LightMode module;
			// Mode ID 0 means every module; otherwise only the matching module, if registered.
			if (modeId == 0) {
				SparseArray<LightMode> arr = modules;
				int size = arr.size();

				for (int i = 0; i < size; ++i) {
					module = arr.valueAt(i);
					module.notifyListener(true);
				}
			} else {
				module = modules.get(modeId);
				if (module != null)
					module.notifyListener(true);
			}
		}
	}

	public final void updateModules(int modeId, Object data) {
		if (modules != null) {
			// Mode ID 0 updates every module. Counts only change while a view refresh is running,
			// because updateModuleClass checks switching.
			if (modeId == 0) {
				SparseArray<LightMode> arr = modules;
				int size = arr.size();

				for (int i = 0; i < size; ++i) {
					updateModuleClass(arr.valueAt(i), data);
				}
			} else {
				LightMode module = modules.get(modeId);
				if (module != null)
					updateModuleClass(module, data);
			}
		}
	}

	public final void saveState(Bundle outState) {
		// The keys written here are the ones restoreState reads back: name and bundle for the
		// primary view, then for the secondary view.
		if (primaryView != null) {
			outState.putString("__ksr_", primaryView.getViewName());
			Bundle b = new Bundle();
			primaryView.onSaveState(b);
			outState.putBundle("__ksb_", b);
		}

		if (secondaryView != null) {
			outState.putString("__ksbr_", secondaryView.getViewName());
			Bundle b = new Bundle();
			secondaryView.onSaveState(b);
			outState.putBundle("__ksbb_", b);
		}
	}

	public final void setTorchHidden(boolean hidden) {
		if (torchButton != null) {
			// Hiding uses INVISIBLE, so the button keeps its layout space; showing goes through
			// torchButton.show().
			if (hidden)
				torchButton.setVisibility(View.INVISIBLE);
			else
				torchButton.show();
		}
	}

	/**
	 * Fades the torch button out; it stays tappable, and a tap brings it back through
	 * ToggleClickListener. temp marks a hide the view will undo itself.
	 */
	public final void hideControls(boolean temp) {
		if (torchButton != null)
			torchButton.hide();
	}

	/**
	 * The primary view's auto-hide runs the timeout: the controls fade after timeoutMs, and 0 keeps
	 * them shown.
	 */
	public final void setScreenTimeout(int timeoutMs) {
		if (primaryView != null)
			primaryView.setDelay(timeoutMs <= 0, timeoutMs, false);
	}

	public final boolean restartWith(Intent intent) {
		boolean needsTrigger = false;

		// Acts only on SDK 16 and above with a locked keyguard: lock-screen flags are cleared, any
		// user-present receiver is dropped and the intent is posted. Returns true then, and false
		// with nothing done otherwise.
		if (DeviceUtils.getSdkVersion() >= 16 && isKeyguardLocked()) {
			getActivityWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			// post intent, wait for keyguard to go away
			unregisterUserPresent();
			post(new LaunchIntentRunnable(this, intent));
			needsTrigger = true;
		}

		return needsTrigger;
	}

	@Override
	public void onAdShown() {
		if (primaryView != null)
			primaryView.setAdShowing(true);
	}

	public final void animateOverlay(boolean mode) {
		// Ignored during a transition or while a posted animation is pending.
		if (!transitioning && !busy) {
			if (secondaryView != null) {
				// With an overlay, true collapses the torch and posts the secondary animation, and
				// false switches straight back to the covered view with transition 2. Without one,
				// the torch expands and LightSources is posted.
				if (mode) {
					collapseTorchButton();
					busy = true;
					torchButton.post(new ShowSecondaryRunnable(this));
				} else
					changeView(secondaryView, 2, 1, null, null);
			} else {
				expandTorchButton();
				busy = true;
				torchButton.post(new LightSourcesRunnable(this));
			}
		}
	}

	@Override
	public void onAdClosed() {
		if (primaryView != null)
			primaryView.setAdShowing(false);
	}

	public final void animateButtonVisibility(boolean expanded) {
		// Slides only when the button's visibility disagrees with the requested state, so repeated
		// calls do nothing.
		if (buttonView != null
				&& ((buttonView.getVisibility() == View.VISIBLE && !expanded) || (buttonView
						.getVisibility() != View.VISIBLE && expanded))) {
			getCompat().slideHorizontal(scaler, buttonView, expanded);
		}
	}

	public void initialize() {
		int noPrimaryFlag = 1;
		Activity activity = (Activity) getContext();

		BaseLight.startNotificationService(activity);

		ScreenHelper.applyFullscreen(activity);

		Window window = ((Activity) getContext()).getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setFormat(PixelFormat.RGBA_8888);

		// Below SDK 5 the dither flag is read by reflection and added when present.
		if (DeviceUtils.getSdkVersion() < 5) {
			try {
				Field f = WindowManager.LayoutParams.class.getField("FLAG_DITHER");
				activity.getWindow().addFlags(f.getInt(null));
			}
			catch (Exception e) {
			}
		}

		// Helpers
		scaler = DisplayHelperFactory.get(activity);

		// Tablet layouts on the primary host restore the stored orientation if one was stored;
		// phones lock to portrait unless a hardware keyboard is exposed.
		if (isTabletLayout()) {
			if (primary) {
				int lastOrientation = BaseFlashlightView.getScreenOrientation(activity);
				if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
					activity.setRequestedOrientation(lastOrientation);
			}
		} else if (!isHardKeyboardExposed(activity.getResources().getConfiguration())) {
			activity.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Volume keys adjust the music stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (DeviceUtils.getSdkVersion() < 11) {
			focusLayout = new FrameLayout(activity);

			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(10, 10);
			focusLayout.setLayoutParams(containerParams);
			focusLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			AccessibilityHelper.setImportantForAccessibility(focusLayout, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			addView(focusLayout);
		}

		overlayContainer = new RelativeLayout(activity);
		LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		overlayContainer.setLayoutParams(containerParams);
		addView(overlayContainer);

		updateOrientation(activity.getResources().getConfiguration());

		if (primary) {
			int buttonHeight = getCompat().getActionBarHeight(activity);

			torchButton = new TorchButton(activity, scaler, getCompat(),
					buttonHeight);

			RelativeLayout.LayoutParams ctLP = new RelativeLayout.LayoutParams(
					torchButton.getButtonWidth(),
					torchButton.getButtonHeight());
			torchButton.setLayoutParams(ctLP);

			torchButton.setOnClickListener(new ToggleClickListener(this));

			if (!compatInitialized) {
				compatInitialized = true;

				if (DeviceUtils.getSdkVersion() >= 16) {
					try {
						extraConstructor = Class
								.forName(
										"org.solbetro.flashlight.ui.ChildNodeAccessibilityDelegate")
								.getConstructor();
					} catch (Exception e) {
					}
				}
			}

			if (extraConstructor != null) {
				try {
					AccessibilityHelper.setAccessibilityDelegate(this,
							extraConstructor.newInstance());
					AccessibilityHelper.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				} catch (Exception e) {
				}
			}

			// On Lollipop the torch and action buttons are placed in the message bar. Other
			// versions pin the torch to the top end with a scaled margin of 10 on small screens
			// and 5 otherwise.
			if (BaseFlashlightView.isLollipop()) {
				float thick = getCompat().getElevation();

				lightCompatView = new MessageBar(activity,
						getCompat(), scaler, thick);

				LayoutParams lightCompatVP = new LayoutParams(
						LayoutParams.MATCH_PARENT, buttonHeight);
				lightCompatView.setLayoutParams(lightCompatVP);

				addView(lightCompatView);

				getCompat().removeOutline(torchButton);
				lightCompatView.addButton(torchButton);

				buttonView = new ActionButton(activity, scaler,
						compatHelper, buttonHeight);

				RelativeLayout.LayoutParams avLP = new RelativeLayout.LayoutParams(
						buttonView.getButtonWidth(), buttonView
								.getButtonHeight());
				buttonView.setLayoutParams(avLP);

				buttonView.setOnClickListener(new ExpandClickListener(this));
				buttonView.setVisibility(View.INVISIBLE);

				getCompat().removeOutline(buttonView);
				lightCompatView.addButton(buttonView);

				hiddenLayout = new RelativeLayout(activity);
				RelativeLayout.LayoutParams flayout = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				hiddenLayout.setLayoutParams(flayout);
				hiddenLayout.setVisibility(View.GONE);

				DisplayHelper.setElevation(hiddenLayout, thick + 0.1f);

				addView(hiddenLayout);
			} else {
				ctLP.addRule(LayoutHelper.ALIGN_PARENT_END);
				ctLP.topMargin = scaler
						.scale(ScreenHelper.isSmall() ? 10 : 5);
				LayoutHelper.setMarginEnd(ctLP, ctLP.topMargin);
				addView(torchButton);
			}

		}

		// register modules
		LightMode m = LightMode.create(3, activity, primary);
		m.useCount = 0;
		registerModule(m);

		getModule(2, null);

		boolean av;
		boolean torchOn;
		boolean present;
		Context context = getContext();
		MoreAppsMode mam;

		// Torch and availability states are read only when FlashMode reports state 2; otherwise
		// all three flags stay false.
		if (FlashMode.getState(context) == 2) {
			torchOn = FlashMode.getTorchState(context) == 2;
			av = FlashMode.getAvailability(context) == 2;
			present = true;
		} else {
			av = false;
			torchOn = false;
			present = false;
		}

		// The second argument is 0 for a primary host and 1 otherwise.
		mam = new MoreAppsMode(context, primary ? 0 : noPrimaryFlag, present, torchOn, av);
		mam.useCount = 0;
		registerModule(mam);

		// show ad (if necessary)
		if (!AccessibilityHelper.isAdsDisabled(activity)) {
			showAd();
		}

		// viewDatabase is assigned last. destroy() checks it, so destroy does nothing until
		// initialize has completed.
		viewDatabase = ViewDatabase.getInstance(activity);
		viewDatabase.syncWithInstalled(this);
	}

	// OTHERS:
	// ---------------------------------------------------------

	public final Activity getActivity() {
		return (Activity) getContext();
	}

	public final TorchButton getTorchButton() {
		return torchButton;
	}

	public final boolean isLandscape() {
		return landscape;
	}

	public final DisplayHelper getScaler() {
		return scaler;
	}

	public final ViewDatabase getViewDatabase() {
		return viewDatabase;
	}

	public final ShareManager getTracker() {
		// Created on first use from the package name and app keys, then reused.
		if (tracker == null) {
			Context context = getContext();
			tracker = new ShareManager(new ShareData(
					context.getPackageName(), AdKeys.appKey,
					AdKeys.appSecret));
		}

		return tracker;
	}

	public final Window getActivityWindow() {
		return ((Activity) getContext()).getWindow();
	}

	public final boolean showExitDialog() {
		boolean exiting = true;

		// Returns false only when no view handled back and no exit dialog was shown; a handled
		// back or a shown dialog returns true.
		if (primaryView == null
				|| (!primaryView.handleBack() && !primaryView.openParentView())) {
			if (primary && BaseFlashlightView.isAskExitEnabled(getContext())) {
				AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
				ad.setTitle(R.string.vm_exit_t);
				ad.setMessage(R.string.vm_exit_m);
				ad.setIcon(scaler.getDrawable(R.drawable.ic_launcher));
				DialogInterface.OnClickListener dialogClick = new FinishOnConfirmListener(this);
				ad.setPositiveButton(android.R.string.yes, dialogClick);
				ad.setNegativeButton(android.R.string.no, dialogClick);
				ad.show();
			} else
				exiting = false;
		}

		return exiting;
	}

	public final void startAnalytics() {
		if (primary) {
				Analytics.startSession(getContext(), "YOUR_ANALYTICS_API_KEY",
						DeviceUtils.getSdkVersion());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Applies the lock-screen flags that loadIntent deferred before the view was attached.
		if (pendingShowWhenLocked)
			addShowWhenLocked();

		if (pendingTurnScreenOn)
			addTurnScreenOn();
	}

	public void resume() {
		resumed = true;
		Context context = getContext();

		// For ad-free users the torch button follows the "k_av" setting: on Lollipop it is
		// attached to or detached from the message bar, elsewhere made VISIBLE or GONE.
		if (torchButton != null && PrefsHelper.isAdFree(context)) {
			boolean av = ConfigHelper.isEnabled(context, "r_lights", "k_av");

			if (BaseFlashlightView.isLollipop())
				lightCompatView.setButtonAttached(av, torchButton);
			else if (av)
				torchButton.setVisibility(VISIBLE);
			else
				torchButton.setVisibility(GONE);
		}

		// Modules start before the primary view is shown.
		notifyModules(1);

		if (!transitioning && primaryView != null && !primaryView.isActive())
			primaryView.onShow(true);

		// Ads are dropped when disabled or on TV, and otherwise created if needed and resumed.
		if (AccessibilityHelper.isAdsDisabled(context)
				|| DeviceUtils.isTv()) {
			hideAd();
		} else {
			showAd();
			if (adView != null)
				adView.resume();
		}
	}

	public final boolean isResumed() {
		return resumed;
	}

	public final void pause() {
		// Does nothing unless resumed. The view hides and modules stop before resumed is cleared.
		if (resumed) {
			unregisterUserPresent();

			if (!transitioning && primaryView != null && primaryView.isActive())
				primaryView.onHide(true);

			notifyModules(2);

			if (adView != null)
				adView.pause();

			resumed = false;

			if (DeviceUtils.getSdkVersion() < 11)
				finishActivity();
		}
	}

	public final void stopAnalytics() {
		if (primary)
			Analytics.stopSession(getContext());

		// From SDK 11 a pending finish is carried out here; below that, pause handles it.
		if (DeviceUtils.getSdkVersion() >= 11)
			finishActivity();
	}

	public final void destroy() {
		// Before initialize completes or after teardown this does nothing. Each call on an
		// initialized host ends the session; the release below runs once.
		if (this.viewDatabase != null) {
			currentInstance = null;
			sessionId++;
			finishPending = false;

			if (!destroyed) {
				destroyed = true;

				if (primaryView != null) {
					ViewDatabase.refreshView(primaryView);
					primaryView = null;
				}

				if (secondaryView != null) {
					ViewDatabase.refreshView(secondaryView);
					secondaryView = null;
				}

				// Modules are released before the shared database is released and the children are
				// removed.
				notifyModules(3);
				modules = null;

				if (torchButton != null) {
					torchButton.release();
					torchButton = null;
				}

				scaler = null;
				ViewDatabase.release();
				this.viewDatabase = null;
				hideAd();
				active = false;
				removeAllViews();
			}
		}
	}

	public final boolean hasMenuButton() {
		return primary && primaryView != null && primaryView.hasMenuButton();
	}

	/**
	 * Always returns true, even with no primary view.
	 */
	public final boolean togglePanel() {
		if (primaryView != null) {
			if (primaryView.isPanelShown())
				primaryView.hidePanel();
			else
				primaryView.showPanel();
		}

		return true;
	}

	public final void pauseAds() {
		if (adView != null)
			adView.stop();
	}

	public final boolean isAdReady() {
		// False when no interstitial exists.
		return interstitialAd != null ? interstitialAd.isReady() : false;
	}

	protected final InterstitialAd getInterstitial() {
		return interstitialAd;
	}

	public final void showTorch() {
		if (torchButton != null) {
			// A hidden torch is made visible first; it flashes in both cases.
			if (torchButton.getVisibility() != View.VISIBLE) {
				torchButton.setVisibility(View.VISIBLE);
				torchButton.flash();
			} else {
				torchButton.flash();
			}
		}
	}

}
