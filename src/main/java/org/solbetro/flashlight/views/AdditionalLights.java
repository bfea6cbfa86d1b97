/*
 * Shows a panel of additional lights as its own view. initLayout builds a MoreAppsLayout with
 * margins chosen by platform and layout, loads entries through light mode 5, and raises a tutorial
 * overlay until the "al_tut" preference is set. Action 5 plugin events and saved or restored
 * bundles are forwarded to the panel, and onDetach releases it. While the tutorial view is absent,
 * updateHideState either suppresses the title in compact layout or turns the timeout off. The
 * "intk" timestamp written by setAdShowing drives isDismissible.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.ConfigHelper;
import com.devuni.helper.PackageUtils;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.MoreAppsMode;
import org.solbetro.flashlight.misc.MoreAppsLayout;
import org.solbetro.flashlight.ui.OverlayHost;

public class AdditionalLights extends BaseFlashlightView {

	/**
	 * Created in initLayout and nulled in onDetach; onRestoreState, onShow, onSaveState and
	 * setLandscape use it without a null check, so they need initLayout to have run first.
	 */
	private MoreAppsLayout lightPanel;
	/**
	 * Non-null only while the tutorial overlay is on screen; updateHideState acts only when it is
	 * null.
	 */
	private AdditionalLightsPanel tutorialView;

	public AdditionalLights(OverlayHost host) {
		super(host);
	}

	public static boolean isRestricted(Context context) {
		return ConfigHelper.isManaged(context) && !ConfigHelper.isEnabled(context, "r_more");
	}

	/**
	 * Does nothing while the tutorial is shown; otherwise compact layouts hide the title and other
	 * layouts disable the auto-hide timeout.
	 */
	private void updateHideState() {
		if (tutorialView == null) {
			if (isCompactLayout(true)) {
				suppressTitle();
			} else {
				setTimeoutEnabled(false);
			}
		}
	}

	@Override
	public final int getTitleResId() {
		return R.string.al_n;
	}

	@Override
	public final void onPluginEvent(int action, int subAction, int group, Object payload) {
		super.onPluginEvent(action, subAction, group, payload);
		// Forwarded only after initialization, since lightPanel is null before initLayout and
		// after onDetach.
		if (action == 5 && isInitialized()) {
			lightPanel.setState(subAction, group, payload);
		}
	}

	@Override
	public final void onRestoreState(Bundle state) {
		super.onRestoreState(state);
		lightPanel.restoreState(state);
	}

	@Override
	protected final void onOverlayRemoved(RelativeLayout layout, boolean immediate) {
		layout.removeView(tutorialView);
		// The field is cleared before updateHideState runs, because it acts only when tutorialView
		// is null.
		tutorialView = null;
		Editor editor = getPreferences().edit();
		// Marks the tutorial as seen, so initLayout does not create the overlay again on later
		// launches.
		editor.putBoolean("al_tut", true);
		PackageUtils.save(editor);
		if (!immediate) {
			updateHideState();
		}
	}

	@Override
	public final void onShow(boolean resumed) {
		super.onShow(resumed);
		lightPanel.onShown();
	}

	@Override
	public final boolean initLayout(RelativeLayout content) {
		// A true result from the parent is passed on unchanged and nothing is built.
		if (super.initLayout(content)) {
			return true;
		}
		DisplayHelper.applyStyle(content, isLandscape());
		DisplayHelper uiHelper = getUiHelper();
		int space = uiHelper.scale(10);
		int bottomOffset = getBottomBarHeight() + uiHelper.scale(18);
		boolean legacy = isLegacyDevice();
		if (!isLollipop() && isCompactLayout(true)) {
			setDelay(true, 0, false);
		}
		// Top and bottom margins: on Lollipop the top is the top bar height and the bottom is the
		// bottom bar height, or 0 on legacy devices; before Lollipop both are space (10 scaled) on
		// legacy devices, else bottom bar height plus 18 scaled. The last argument is space only
		// for a compact pre-Lollipop layout, else 0.
		lightPanel = new MoreAppsLayout(getController(), isLandscape(), getViewName(), 
				getParentTag(), 
				isLollipop() ? getTopBarHeight() : (legacy ? space : bottomOffset), 
				isLollipop() ? (legacy ? 0 : getBottomBarHeight()) : (legacy ? space : bottomOffset), 
				(!isCompactLayout(false) ? 0 : (isLollipop() ? 0 : space)));
		content.addView(lightPanel);
		((MoreAppsMode) acquireLightMode(5)).loadEntries();
		isViewEnabled();
		// The tutorial overlay is created on every layout until onOverlayRemoved has stored
		// "al_tut".
		if (!getPreferences().getBoolean("al_tut", false)) {
			createOverlay();
			if (!isLollipop()) {
				setDelay(true, 0, false);
			}
		}
		updateHideState();
		return false;
	}

	@Override
	public final int getMenuRes() {
		return R.drawable.more_icon;
	}

	@Override
	public final void onSaveState(Bundle state) {
		super.onSaveState(state);
		lightPanel.saveState(state);
	}

	@Override
	public final void onDetach(RelativeLayout content) {
		if (isInitialized()) {
			lightPanel.release();
			lightPanel = null;
		}
		super.onDetach(content);
	}

	@Override
	protected final void onCreateOverlay(RelativeLayout layout) {
		tutorialView = new AdditionalLightsPanel(getContext(), getUiHelper(), this, isLandscape());
		tutorialView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(tutorialView);
	}

	@Override
	public final boolean isDismissible() {
		// True when not exclusive and either "intk" was never stored or more than 10800000 ms (3
		// hours) have passed since setAdShowing(true) stored it.
		return (!isExclusive() && (getPreferences().getLong("intk", 0L) == 0L || System.currentTimeMillis() 
				- getPreferences().getLong("intk", 0L) > 10800000L) ? true : false);
	}

	@Override
	public final void setLandscape(boolean landscape) {
		super.setLandscape(landscape);
		lightPanel.relayout(landscape);
		updateHideState();
		// The tutorial, when present, shows its options only in landscape.
		if (tutorialView != null) {
			tutorialView.setOptionsVisible(landscape);
		}
	}

	@Override
	public final void setAdShowing(boolean enabled) {
		// Only enabling records a timestamp; disabling leaves the stored value, so the three-hour
		// window in isDismissible keeps counting from the last enable.
		if (enabled) {
			Editor editor = getPreferences().edit();
			editor.putLong("intk", System.currentTimeMillis());
			PackageUtils.save(editor);
		}
	}

	@Override
	protected final int getPreferredLayout() {
		return 2;
	}
}
