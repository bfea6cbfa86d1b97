/*
 * Two calls a light mode implements: one sets the window's keep-screen-on flag, the other
 * overrides or releases the window brightness.
 */
package org.solbetro.flashlight.brightness;

/**
 * Window brightness and keep-screen-on, as a brightness label drives them; ScreenController is the
 * light mode that does it.
 */
public interface BrightnessController
{

	void keepScreenOnFlag();

	/**
	 * -1 means no override: the window follows the system brightness.
	 */
	void setBrightness(float brightness);

}
