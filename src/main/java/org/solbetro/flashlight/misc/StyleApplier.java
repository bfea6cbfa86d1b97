/*
 * Restyles a panel button; PanelLayout passes true only in its split arrangement.
 */
package org.solbetro.flashlight.misc;

import com.devuni.helper.DisplayHelper;

public interface StyleApplier
	{
	void apply(DisplayHelper helper, boolean someFlag);
	}
