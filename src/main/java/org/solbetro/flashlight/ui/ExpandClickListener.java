/*
 * Click handler that toggles the primary view's panel, but only when a primary view exists and
 * reports itself active.
 */
package org.solbetro.flashlight.ui;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
    final OverlayHost owner;

    ExpandClickListener(OverlayHost ownerHost) {
        this.owner = ownerHost;
    }

    @Override
    public final void onClick(View view) {
        if (owner.primaryView != null && owner.primaryView.isActive()) {
            owner.primaryView.togglePanel();
        }
    }
}
