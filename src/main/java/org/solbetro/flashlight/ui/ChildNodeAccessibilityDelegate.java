/*
 * Accessibility delegate for an OverlayHost view that exposes the host's torch button as a child
 * of the host's accessibility node. When there is no button, only the base class fills the node.
 */
package org.solbetro.flashlight.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

@SuppressLint({"NewApi"})
public class ChildNodeAccessibilityDelegate extends View.AccessibilityDelegate {
    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        // The view passed in must be an OverlayHost; any other view type makes this cast throw a
        // ClassCastException.
        View buttonView = ((OverlayHost)view).getTorchButton();
        if (buttonView != null) {
            info.addChild(buttonView);
            // Set to NO while the base class fills the node, then restored to AUTO.
            buttonView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        super.onInitializeAccessibilityNodeInfo(view, info);
        if (buttonView != null) {
            buttonView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }
}
