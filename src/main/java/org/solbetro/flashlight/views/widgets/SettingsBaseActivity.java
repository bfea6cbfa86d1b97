/*
 * Activity base that builds its screen from subclass parts: a controller, a full-size content
 * view, and a settings menu in a scroll view laid over that content. onCreate creates the
 * controller, attaches it to the content view, and uses its DisplayHelper to size the scroll panel
 * and menu. onResume starts the controller and refreshes the menu, and onPause stops the
 * controller. onDestroy releases the menu and content view once, with the nulled controller as the
 * guard.
 */
package org.solbetro.flashlight.views.widgets;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.devuni.helper.DisplayHelper;
import com.devuni.helper.ScreenHelper;
import com.devuni.misc.settings.SettingsMenu;

import org.solbetro.flashlight.R;

public abstract class SettingsBaseActivity extends Activity {
    private ScreenController controller;
    private BaseLayout contentView;
    private SettingsMenu settingsPanel;
    private SettingsManager settingsManager;

    protected abstract ScreenController createController();
    protected abstract BaseLayout createContentView();
    /**
     * Called after SettingsManager.setup and before the menu is placed in the scroll view and
     * finishBuild runs.
     */
    protected abstract void attachSettings(SettingsMenu menu);

    public final SettingsManager getSettingsManager() {
        return settingsManager;
    }

    protected final ScreenController getController() {
        return controller;
    }

    protected final BaseLayout getContentView() {
        return contentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingsPanel.updateLayout();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = createController();

        contentView = createContentView();
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(contentView);
        // The DisplayHelper is read from the controller only after this attach.
        controller.attach(this, contentView);

        DisplayHelper helper = controller.getDisplayHelper();
        boolean large = ScreenHelper.isTablet();

        ScrollView scroll = new ScrollView(this);
        // Tablets get a 372-unit column centred horizontally; other screens fill the width, less
        // 10-unit margins on both sides.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                large ? helper.scale(372) : ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        if (large) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.leftMargin = params.rightMargin = helper.scale(10);
        }
        scroll.setLayoutParams(params);
        scroll.setBackgroundColor(0x88000000);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setVerticalFadingEdgeEnabled(true);
        int padding = helper.scale(10);
        scroll.setPadding(padding, 0, padding, 0);
        contentView.addView(scroll);

        settingsPanel = new SettingsMenu(this, helper);
        settingsPanel.setDarkStyle();
        settingsPanel.setTitle(getString(R.string.set));
        settingsManager = new SettingsManager();
        settingsManager.setup(this, settingsPanel, controller);
        attachSettings(settingsPanel);

        // finishBuild runs only once the subclass items are attached and the menu sits inside the
        // scroll view.
        scroll.addView(settingsPanel);
        settingsPanel.finishBuild();
        DisplayHelper.enableHardwareLayer(settingsPanel);
    }

    @Override
    protected void onDestroy() {
        // controller doubles as a destroyed flag: nulling it makes a repeated onDestroy and any
        // later onPause skip their work.
        if (controller != null) {
            controller = null;
            settingsPanel.release();
            contentView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (controller != null) {
            controller.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the controller that onPause stopped and reloads the menu's shown
        // values.
        controller.start();
        settingsPanel.refresh();
    }
}
