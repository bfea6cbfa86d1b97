/*
 * Holds one BaseFlashlightView and calls the static dispatchRemovePanel for it each time it runs,
 * without checking the view's state.
 */
package org.solbetro.flashlight.views;

/**
 * End of the API 21+ panel hide transition: the panel is removed, as ViewAnimationEndTask does
 * after the older slide animation.
 */
final class PanelHiddenRunnable implements Runnable
{
	final BaseFlashlightView view;

	PanelHiddenRunnable(BaseFlashlightView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		BaseFlashlightView.dispatchRemovePanel(view);
	}
}
