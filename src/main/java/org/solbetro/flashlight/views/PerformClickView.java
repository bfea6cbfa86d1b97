/*
 * A bare View whose performClick hides the owning view's shown panel and then dispatches the click
 * normally.
 */
package org.solbetro.flashlight.views;

import android.content.Context;
import android.view.View;

final class PerformClickView extends View
{
    final BaseFlashlightView view;
    final Context appContext;
    
    PerformClickView(BaseFlashlightView view, Context context, Context appContext)
    {
        super(context);
        this.view = view;
        this.appContext = appContext;
    }

    @Override
    public final boolean performClick()
    {
        // Needs a screen size above 2, plus SDK 16 or later when accessibility is on; otherwise it
        // returns true without calling any listeners.
        if (view.isPanelShown() && com.devuni.helper.ScreenHelper.getScreenSize() > 2 &&
        (!com.devuni.helper.AccessibilityHelper.isEnabled(appContext) || com.devuni.helper.DeviceUtils.getSdkVersion() >= 16))
        {
            view.hidePanel();
            return super.performClick();
        }
        else return true;
    }
}
