/*
 * Mutable holder for one widget's settings, which WidgetProvider saves to and loads from
 * preferences. The constructor sets only notification, keep-screen-on, brightness and ledMode;
 * initDefaults fills in the rest for a new widget, and until then type and action are 0 and the
 * strings null.
 */
package org.solbetro.flashlight.misc;

/**
 * The settings of one home-screen widget. Type 1 draws a button and 2 a lamp; colour 0 keeps the
 * art's own colour. Action 2 toggles the LED with brightness, the LED notification and
 * keep screen on; action 1 opens the light named by the action key.
 */
public final class WConfig
{

	private int type;
	private int color;
	private int action;
	private String actionKey;
	private String actionLabel;
	/**
	 * Passed unchanged in the toggle intent; WidgetProvider loads -1 when none was saved.
	 */
	private int brightness;
	private boolean notificationEnabled;
	private boolean keepScreenOnEnabled;
	private boolean vibrateEnabled;
	/**
	 * Fixed at construction and read only by initDefaults; it is not one of the saved settings.
	 */
	private final int ledMode;

	/**
	 * ledMode -1 means there is no LED to offer, so initDefaults picks action 1.
	 */
	public WConfig(boolean notificationEnabled, boolean keepScreenOnEnabled, int brightness, int ledMode)
	{
		this.notificationEnabled = notificationEnabled;
		this.keepScreenOnEnabled = keepScreenOnEnabled;
		this.brightness = brightness;
		this.ledMode = ledMode;
	}

	public final void initDefaults()
	{
		// initDefaults leaves brightness, notification and keep-screen-on as the constructor set
		// them.
		type = 1;
		color = 0;
		// Example: ledMode -1 gives action 1; any other value, 0 included, gives action 2.
		action = ledMode != -1 ? 2 : 1;
		actionKey = null;
		actionLabel = null;
		vibrateEnabled = false;
	}

	public final int getType()
	{
		return type;
	}

	public final void setType(int type)
	{
		this.type = type;
	}

	public final int getColor()
	{
		return color;
	}

	public final void setColor(int color)
	{
		this.color = color;
	}

	public final int getAction()
	{
		return action;
	}

	public final void setAction(int action)
	{
		this.action = action;
	}

	public final String getActionKey()
	{
		return actionKey;
	}

	public final void setActionKey(String actionKey)
	{
		this.actionKey = actionKey;
	}

	public final String getActionLabel()
	{
		return actionLabel;
	}

	public final void setActionLabel(String actionLabel)
	{
		this.actionLabel = actionLabel;
	}

	public final int getBrightness()
	{
		return brightness;
	}

	public final void setBrightness(int brightness)
	{
		this.brightness = brightness;
	}

	public final boolean isNotificationEnabled()
	{
		return notificationEnabled;
	}

	public final void setNotificationEnabled(boolean notificationEnabled)
	{
		this.notificationEnabled = notificationEnabled;
	}

	public final boolean isKeepScreenOnEnabled()
	{
		return keepScreenOnEnabled;
	}

	public final void setKeepScreenOnEnabled(boolean keepScreenOnEnabled)
	{
		this.keepScreenOnEnabled = keepScreenOnEnabled;
	}

	public final boolean isVibrateEnabled()
	{
		return vibrateEnabled;
	}

	public final void setVibrateEnabled(boolean vibrateEnabled)
	{
		this.vibrateEnabled = vibrateEnabled;
	}

}
