/*
 * RelativeLayout base for content views; SettingsBaseActivity calls its empty release hook from
 * onDestroy.
 */
package org.solbetro.flashlight.views.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class BaseLayout extends RelativeLayout {
    public BaseLayout(Context context) {
        super(context);
    }

    public void release() {
    }
}
