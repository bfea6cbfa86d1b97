/*
 * Opens the privacy policy page on click by passing the view's context and a fixed address to
 * DeviceUtils.openUrl.
 */
package org.solbetro.flashlight.views;

import android.view.View;

import com.devuni.helper.DeviceUtils;

final class SettingsPrivacyPolicyListener implements View.OnClickListener {

	final BaseFlashlightView settings;

	SettingsPrivacyPolicyListener(final BaseFlashlightView settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final View v) {
		DeviceUtils.openUrl(
				settings.getContext(),
				"http://flashlight.example/privacypolicy.html");
	}

}
