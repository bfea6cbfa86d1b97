/*
 * Base for light modes: holds the mode id, a started flag and one listener, and publishes value,
 * extra and payload to that listener through setState. create maps an id to a concrete mode, and
 * release detaches the listener.
 */
package org.solbetro.flashlight.brightness;

import android.content.Context;

import org.solbetro.flashlight.ui.OverlayHost;

public abstract class LightMode {

	/**
	 * Mode ids passed to create and reported as modeId to the listener.
	 */
	static final int FLASHLIGHT_MODE = 2;
	private static final int BATTERY_LEVEL_MODE = 1;
	private static final int SCREEN_MODE = 4;
	private static final int PACKAGE_MODE = 3;
	public static final int MORE_APPS_MODE = 5;
	
	public final int modeId;
	private boolean active;
	private ModeListener listener;
	public Class dataClass;
	public int useCount = 1;
	private int value, extra;
	private Object payload;
	private boolean pending = false;
	
	protected LightMode (int modeId) {
		super();
		this.modeId = modeId;
	}
	
	/**
	 * Ids 1 to 4 map to modes; any other id, MORE_APPS_MODE included, gives null. For the
	 * flashlight id, hasLed picks the shared FlashMode instance.
	 */
	public static LightMode create (int modeId, Context context, boolean hasLed) {
		LightMode m;
		
		switch (modeId) {
			case FLASHLIGHT_MODE:
				m = FlashMode.obtain(hasLed);
				break;
				
			case BATTERY_LEVEL_MODE:
				m = new BatteryLevelMode();
				break;
				
			case PACKAGE_MODE:
				m = new PackageMonitor(context, hasLed);
				break;
				
			case SCREEN_MODE:
				m = new ScreenController();
				break;
				
			default:
				m = null;
		}
		
		return m;
	}
	
	public final OverlayHost getUi () {
		OverlayHost ui;
		
		if (listener != null && listener instanceof OverlayHost)
			ui = (OverlayHost)listener;
		else
			ui = null;
		return ui;
	}
	
	public void onEvent (int what, int arg1, int arg2, Object obj) {}
	
	/**
	 * Stores the triple, marks it pending and notifies. Without instant, the triple is cleared
	 * right after, so a later notifyListener or getValue sees nothing; with instant, it stays for
	 * replay and comparison.
	 */
	protected final void setState (int value, int extra, Object obj, boolean instant) {
		this.value = value;
		this.extra = extra;
		payload = obj;
		pending = true;
		notifyListener(false);
		if (!instant) {
			this.value = 0;
			this.extra = 0;
			payload = null;
			pending = false;
		}
	}
	
	public void onStart (Context context) {
		active = true;
	}
	
	public void onStop (Context context, boolean userAction) {
		active = false;
	}
	
	public void setListener (ModeListener l) {
		listener = l;
	}
	
	public final void notifyListener (boolean instant) {
		if (listener != null && pending)
			listener.onModeChanged(modeId, value, extra, payload, instant);
	}
	
	public void onPrepare (Context context) {}
	
	public void release (Context context, boolean userAction) {
		listener = null;
		dataClass = null;
	}
	
	public final boolean isActive () {
		return active;
	}
	
	protected final int getValue () {
		return value;
	}
	
	protected final int getExtra () {
		return extra;
	}
	
}
