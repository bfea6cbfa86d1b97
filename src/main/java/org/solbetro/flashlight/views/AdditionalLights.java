package org.solbetro.flashlight.views;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.FeatureHelper;
import com.devuni.helper.PackageUtils;
import org.solbetro.flashlight.R;
import org.solbetro.flashlight.brightness.MoreAppsMode;
import org.solbetro.flashlight.misc.MoreAppsLayout;
import org.solbetro.flashlight.ui.OverlayHost;

/**
 * Shows the MoreAppsLayout panel, plus a tutorial panel until the "al_tut" preference records that
 * the tutorial was removed.
 */
public class AdditionalLights extends BaseView {

	private MoreAppsLayout lightPanel;
	private AdditionalLightsPanel tutorialView;

	public AdditionalLights(OverlayHost host) {
		super(host);
	}

	public static boolean createNotificationIntent(Context context) {
		return FeatureHelper.isReady(context) && !FeatureHelper.hasFlag(context, "r_more");
	}

	/**
	 * Does nothing while the tutorial panel is still attached, so hide scheduling waits until it
	 * is removed.
	 */
	private void onReset() {
		if (tutorialView == null) {
			if (isCompact(true)) {
				markTextShown();
			} else {
				scheduleHide(false);
			}
		}
	}

	@Override
	public final int getTitleRes() {
		return R.string.al_n;
	}

	@Override
	public final void onPluginEvent(int action, int subAction, int group, Object payload) {
		super.onPluginEvent(action, subAction, group, payload);
		// lightPanel exists only between initLayout and onDetach, so events for plugin 5 are
		// dropped outside that span.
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
	protected final void onRemove(RelativeLayout layout, boolean immediate) {
		layout.removeView(tutorialView);
		// The field is cleared before onReset runs, because onReset acts only when tutorialView is
		// null.
		AdditionalLightsPanel localView = tutorialView;
		tutorialView = null;
		Editor editor = getPrefs().edit();
		// Once this is stored, initLayout no longer shows the overlay on later starts.
		editor.putBoolean("al_tut", true);
		PackageUtils.save(editor);
		if (!immediate) {
			onReset();
		}
	}

	@Override
	public final void onShow(boolean immediate) {
		super.onShow(immediate);
		lightPanel.onShown();
	}

	@Override
	public final boolean initLayout(RelativeLayout content) {
		if (super.initLayout(content)) {
			return true;
		}
		DisplayHelper.applyStyle(content, getPanelStyle());
		DisplayHelper uiHelper = getUiHelper();
		int space = uiHelper.dpToPx(10);
		int bottomOffset = getBottomPadding() + uiHelper.dpToPx(18);
		boolean legacy = isLegacyDevice();
		if (!isLollipopDevice() && isCompact(true)) {
			showControls();
		}
		// On Lollipop the top offset is the panel height. Otherwise both offsets are 10dp on
		// legacy devices, or the bottom padding plus 18dp. For example, 20px padding at density 2
		// gives 56px.
		lightPanel = new MoreAppsLayout(getHost(), isLargeScreen(), getClassName(), 
				getUserData(), 
				isLollipopDevice() ? getPanelHeight() : (legacy ? space : bottomOffset), 
				isLollipopDevice() ? (legacy ? 0 : getBottomPadding()) : (legacy ? space : bottomOffset), 
				(!isCompact(false) ? 0 : (isLollipopDevice() ? 0 : space)));
		content.addView(lightPanel);
		((MoreAppsMode) getPluginView(5)).loadEntries();
		isPluginEnabled();
		if (!getPrefs().getBoolean("al_tut", false)) {
			showOverlay();
			if (!isLollipopDevice()) {
				showControls();
			}
		}
		onReset();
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
	protected final void onAttachLayout(RelativeLayout layout) {
		tutorialView = new AdditionalLightsPanel(getContext(), getUiHelper(), this, isLargeScreen());
		tutorialView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
		layout.addView(tutorialView);
	}

	@Override
	public final boolean isDismissible() {
		// True when not restricted and either "intk" was never stored or more than 10800000 ms (3
		// hours) have passed since onPluginState(true) stored it.
		return (!isRestricted() && (getPrefs().getLong("intk", 0L) == 0L || System.currentTimeMillis() 
				- getPrefs().getLong("intk", 0L) > 10800000L) ? true : false);
	}

	@Override
	public final void setTablet(boolean enabled) {
		super.setTablet(enabled);
		lightPanel.relayout(enabled);
		onReset();
		if (tutorialView != null) {
			tutorialView.setOptionsVisible(enabled);
		}
	}

	@Override
	public final void onPluginState(boolean enabled) {
		// Only enabling stamps the time, so disabling keeps the previous stamp.
		if (enabled) {
			Editor editor = getPrefs().edit();
			editor.putLong("intk", System.currentTimeMillis());
			PackageUtils.save(editor);
		}
	}

	@Override
	protected final int getDefaultMode() {
		return 2;
	}
}
