/*
 * Overrides the activity window's brightness, sets its keep-screen-on flag and hides the
 * navigation bar on a view through setSystemUiVisibility, looked up by reflection. The window is
 * fetched lazily from the UI host and cached until release. onStop saves the brightness and
 * removes the override, and onStart restores it and re-applies immersive mode to the same view. On
 * SDK 19 and above the sticky immersive flag keeps navigation hidden; on SDK 14 to 18 a HideUiTask
 * re-hides it every 4000 ms. onPrepare and release undo all three effects.
 */
package org.solbetro.flashlight.brightness;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.devuni.helper.DeviceUtils;

import java.lang.reflect.Method;

public final class ScreenController extends LightMode implements BrightnessController {

    /**
     * -1 is the layout-params value for no override; setBrightness ignores requests equal to the
     * current value.
     */
    private float brightness = -1f;
    private float savedBrightness = -1f;

    private boolean keepScreenOn;

    private Window window;

    View uiView;
    /**
     * Shared by all instances; stays null below SDK 14 or when the lookup fails.
     */
    private static Method setUiVisibilityMethod;

    Runnable hideRunnable;

    protected ScreenController() {
        super(4);
    }

    static void invokeUiVisibility(View v, int value) {
        try {
            // A null method throws NullPointerException here, which the catch absorbs, so the call
            // then does nothing.
            setUiVisibilityMethod.invoke(v, value);
        } catch (Exception e) {
        }
    }

    public final void setBrightness(float brightness) {
        if (brightness != this.brightness) {
            if (window == null) {
                // With no window yet nothing has been overridden, so -1 returns early without
                // needing a UI host; any other value needs getUi() to be non-null.
                if (brightness == -1)
                    return;
                window = getUi().getActivityWindow();
            }
            
            this.brightness = brightness;

            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.screenBrightness = brightness;

            window.setAttributes(wlp);
        }
    }

    @Override
    public final void onStart(Context context) {
        super.onStart(context);
        
        if (savedBrightness > -1)
            setBrightness(savedBrightness);
		
        if (uiView != null) {
            // uiView is cleared first because setImmersiveMode ignores a view equal to uiView.
            View temp = uiView;
            uiView = null;

            setImmersiveMode(temp);
        }
    }

    @Override
    public final void onStop(Context context, boolean removed) {
        savedBrightness = brightness;
        setBrightness(-1);

        super.onStop(context, removed);
    }

	public final void setImmersiveMode(View currentView) {
        if (currentView != null) {
            int apiVersion = DeviceUtils.getSdkVersion();
            if (apiVersion >= 14) {
                if (setUiVisibilityMethod == null) {
                    try {
                        setUiVisibilityMethod = View.class.getMethod("setSystemUiVisibility", int.class);
                    } catch (Exception e) {
                    }
                }

                // Repeating the current view does nothing; switching views first restores the old
                // view and cancels its timer.
                if (uiView != currentView) {
                    if (uiView != null)
						cancelAutoHide();
                    
					uiView = currentView;

                    int value = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    if (apiVersion >= 19)
                        value |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    else {
                        // One timer at a time: cancelAutoHide nulls hideRunnable, so the next view
                        // gets a new one.
                        if (hideRunnable == null) {
                            hideRunnable = new HideUiTask(this, currentView);

                            uiView.postDelayed(hideRunnable, 4000);
                        }
                    }

                    invokeUiVisibility(currentView, value);
                }
            }
        }
    }

    @Override
    public final void onPrepare(Context context) {
        cancelAutoHide();
        setBrightness(-1);
        allowScreenOff();
    }

    @Override
    public final void release(Context context, boolean isUi) {
        cancelAutoHide();
        setBrightness(-1);
        allowScreenOff();

        window = null;

        super.release(context, isUi);
    }

    public final void resetBrightness() {
        setBrightness(-1);
    }

    public final void keepScreenOnFlag() {
        if (!keepScreenOn) {
            keepScreenOn = true;
            
            if (window == null)
                window = getUi().getActivityWindow();
            
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void allowScreenOff() {
        if (keepScreenOn) {
            keepScreenOn = false;
            // window is non-null here because keepScreenOn only becomes true after
            // keepScreenOnFlag fetched it, and release calls this before nulling window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

	public final void cancelAutoHide() {
        if (uiView != null && setUiVisibilityMethod != null) {
            if (hideRunnable != null) {
                uiView.removeCallbacks(hideRunnable);
                hideRunnable = null;
            }

            invokeUiVisibility(uiView, View.SYSTEM_UI_FLAG_VISIBLE);

            uiView = null;
        }
    }
}
