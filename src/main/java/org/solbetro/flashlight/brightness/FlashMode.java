/*
 * Drives the torch through the LightManager's current light mode and keeps the API broadcast,
 * widgets, accessibility announcements and mode listener in step with it. switchOn and switchOff
 * are the core paths; the public start and switch methods wrap them with fixed flags, and a
 * StrobeController task runs on top of an activated light. scheduleOff posts a delayed message
 * through a TimerHandler that CallbackHandler routes back to onMessageFor, and a ScreenOffReceiver
 * can turn the light off when the screen goes off. Static helpers report state, level and
 * availability from the LightHolder.
 */
package org.solbetro.flashlight.brightness;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;

import com.devuni.helper.AccessibilityHelper;
import com.devuni.helper.DeviceUtils;
import com.devuni.helper.MessageListener;
import com.devuni.helper.NotificationHelper;
import com.devuni.helper.ScreenHelper;
import com.devuni.helper.TimerHandler;
import com.devuni.light.LightHolder;
import com.devuni.light.LightManager;
import com.devuni.light.NotificationData;

import org.solbetro.flashlight.R;
import org.solbetro.flashlight.misc.StrobeController;
import org.solbetro.flashlight.receivers.APIReceiver;
import org.solbetro.flashlight.ui.OverlayHost;
import org.solbetro.flashlight.ui.buttons.BrightnessButton;
import org.solbetro.flashlight.views.BaseFlashlightView;

import java.util.ArrayList;

/**
 * Torch mode. obtain(true) and getInstance share one static instance. keepOn marks that
 * obtain(true) handed it out; without it switchOffAndRelease drops the instance.
 */
public final class FlashMode extends LightMode {

	private static boolean keepOn;
	/**
	 * Created on the first scheduleOff and bound to the main looper; it only ever carries message
	 * 1.
	 */
	private TimerHandler delayHandler;
	private StrobeController task;
	private ScreenOffReceiver screenOffReceiver;
	/**
	 * One-shot flag: set by skipNextOff and consumed by the next switchOffAndRelease, which then
	 * does nothing else.
	 */
	private boolean skipOff;
	private static FlashMode instance = null;
	private MessageListener callback;
	/**
	 * Milliseconds of the auto-off currently queued, or 0 when none is queued; setLevel reports it
	 * in the switch broadcast.
	 */
	int pendingDelay;
	
	private FlashMode () {
		super(FLASHLIGHT_MODE);
	}
	
	private static String label (Context context, LightHolder lh) {
		return BrightnessButton.levelLabel(context, lh.mode.getLevel(), lh.mode.getMaxLevel());
	}
	
	/**
	 * Sends action code 2 with the value given; both callers pass the light's current level.
	 */
	private static void broadcastState (Context context, int func) {
		Intent i = createIntent();
		i.putExtra("la", 2);
		i.putExtra("lb", func);
		broadcast(context, i);
	}
	
	/**
	 * Action code 3 marks a task start and 1 a plain switch-on. The time extra is added for any
	 * non-negative time, so 0 is still sent.
	 */
	private static void broadcastSwitch (Context context, boolean onOff, LightHolder lh, int time) {
		Intent i = createIntent();
		i.putExtra("la", (onOff ? 3 : 1));
		i.putExtra("lb", lh.mode.getLevel());
		if (time >= 0)
			i.putExtra("tm", time);
		broadcast(context, i);
	}
	
	/**
	 * Announces through the UI only while it is resumed, and otherwise through the given context.
	 */
	private void showMessage (Context context, String text) {
		OverlayHost ui = getUi();
		
		if (ui != null && ui.isResumed())
			AccessibilityHelper.announce(ui, text);
		else
			AccessibilityHelper.announce(context, text);
	}
	
	/**
	 * Delivered only to receivers that hold APIReceiver's permission.
	 */
	public static void broadcast (Context context, Intent i) {
		context.sendBroadcast(i, APIReceiver.receiverPermission);
	}
	
	/**
	 * Each update runs on its own new thread, so widget work stays off the caller.
	 */
	private void updateWidgetAsync (Context context, boolean status, int level) {
		new Thread(new WidgetUpdateTask(this, context, status, level)).start();
	}
	
	@Override
	public final void onStop (Context context, boolean userAction) {
		LightHolder lh = LightManager.getHolder(context, true);
		// Switches off and releases when the light mode is not active, or, on one manufacturer's
		// devices, when the light needs the screen on and the screen is off.
		if (lh.mode != null && (!lh.mode.isActive() || (lh.mode.needsScreenOn() && DeviceUtils.getManufacturer().equals("RIM") && !ScreenHelper.isScreenOn(context))))
			switchOffAndRelease(context, userAction);
		super.onStop(context, userAction);
	}
	
	/**
	 * enable makes screen-off turn the light off, so the light mode's keep-on-screen-off flag is
	 * set to the opposite. A receiver is registered only when enabling without one and
	 * unregistered only when disabling with one, so repeated calls change nothing.
	 */
	public final void setScreenOffListener (Context context, boolean enable) {
		LightHolder lh = LightManager.getHolder(context, false);
		if (lh.mode != null)
			lh.mode.setKeepOnScreenOff(!enable);
		if (!enable || screenOffReceiver == null) {
			if (enable || screenOffReceiver != null) {
				if (enable) {
					// The receiver keeps this application context and uses it both to unregister
					// and to switch off.
					context = context.getApplicationContext();
					screenOffReceiver = new ScreenOffReceiver(context, this);
					IntentFilter f = new IntentFilter(Intent.ACTION_SCREEN_OFF);
					context.registerReceiver(screenOffReceiver, f);
				} else {
					screenOffReceiver.unregister();
					screenOffReceiver = null;
				}
			}
		}
	}
	
	/**
	 * Message 1 is the delayed step from scheduleOff. The first flag clears all notifications; the
	 * second picks switchOff over switchOffAndRelease.
	 */
	static void onMessageFor (FlashMode flashMode, Message msg) {
		switch (msg.what) {
			case 1:
				// The delay has fired, so nothing is queued any more.
				flashMode.pendingDelay = 0;
				Object[] args = (Object[])msg.obj;
				Context context = (Context)args[0];
				boolean clearNotifications = ((Boolean)args[1]).booleanValue();
				boolean offWithoutRelease = ((Boolean)args[2]).booleanValue();
				if (clearNotifications)
					NotificationHelper.clearAll(context);
				if (offWithoutRelease)
					flashMode.switchOff(context, true);
				else
					flashMode.switchOffAndRelease(context, true);
				break;
		}
	}
	
	private void releaseTask () {
		if (task != null) {
			task.stop();
			task = null;
		}
	}
	
	/**
	 * Drops a queued auto-off and zeroes pendingDelay.
	 */
	private void resetDelay () {
		if (delayHandler != null)
			delayHandler.removeMessages(1);
		pendingDelay = 0;
	}
	
	/**
	 * Returns whether the light mode is active afterwards. fromTask marks a StrobeController
	 * start: an already lit torch is turned off first, the broadcast uses code 3, and the
	 * published state is 3 instead of 1. On failure, the off broadcast, the widget update and
	 * state 2 are sent straight away.
	 */
	private boolean switchOn (Context context, boolean keepNotif, boolean showNotification, String notifText, boolean offWithoutRelease, boolean screenOn, int delayMillis, boolean fromTask, boolean clearNotifications, boolean offWithScreen) {
		boolean available = false;
		
		// Clearing first keeps an earlier auto-off from cutting this session short.
		resetDelay();
		LightHolder lh = LightManager.getHolder(context, false);
		
		if (lh.mode != null) {
			releaseTask();
			if (lh.mode.isActive() && fromTask)
				lh.mode.turnOff(context);
			broadcastSwitch(context, fromTask, lh, delayMillis);
			NotificationData notif;
			
			// A notification is built only with showNotification set, and only on pre-Lollipop devices or
			// when the LED notification setting is off.
			if (showNotification && (!BaseFlashlightView.isLollipop() || !BaseFlashlightView.isLedNotificationEnabled(context)))
				notif = new NotificationData(
					context.getPackageName() + ".API",
					BaseFlashlightView.getNotificationIcon(),
					context.getString(R.string.app_name),
					notifText != null ? notifText : context.getString(R.string.not_off)
				);
			else
				notif = null;
			updateWidgetAsync(context, true, lh.mode.getLevel());
			// Not instant, so listeners see the state once and it is not kept for replay.
			setState(fromTask ? 3 : 1, 0, null, false);
			
			OverlayHost ui = getUi();
			// The focus layout is passed only when a UI is attached and offWithoutRelease is set.
			if (ui != null && offWithoutRelease)
				lh.mode.activate(context, ui.getFocusLayout());
			else
				lh.mode.activate(context, null);
			
			String txt = context.getString(R.string.bl_on);
			showMessage(context, lh.mode.isSupported() ? txt + ". " + label(context, lh) : txt);
			
			lh.mode.show(context, keepNotif, notif, screenOn);
			// A task (records or keys) starts dark: only its steps light the torch.
			if (fromTask)
				lh.mode.onStop(context);
			available = lh.mode.isActive();
			
			if (available) {
				// Placed after the activity check because scheduleOff does nothing while the light
				// is off.
				scheduleOff(context, delayMillis, clearNotifications, offWithoutRelease);
				setScreenOffListener(context, offWithScreen);
			} else {
				broadcastState(context, lh.mode.getLevel());
				updateWidgetAsync(context, false, lh.mode.getLevel());
				setState(2, 0, null, false);
			}
		}
		
		return available;
	}
	
	/**
	 * Task start that switches off without release and never clears notifications or watches for
	 * screen-off.
	 */
	public final void startOn (Context context, ArrayList strobeTask, boolean showNotification, String notifText, boolean screenOn, boolean repeat, int delayMillis) {
		startOnWithTask(context, strobeTask, true, showNotification, notifText, screenOn, repeat, delayMillis, false, false);
	}
	
	public final void startOnWithTask (Context context, ArrayList strobeTask, boolean offWithoutRelease, boolean showNotification, String notifText, boolean screenOn, boolean repeat, int delayMillis, boolean releaseAtEnd, boolean offWithScreen) {
		// releaseAtEnd also serves as the clearNotifications flag of the timed off.
		boolean available = switchOn(context, false, showNotification, notifText, offWithoutRelease, screenOn, delayMillis, true, releaseAtEnd, offWithScreen);
		// A task is created only if the light came on; switchOn has already stopped any earlier
		// one.
		if (strobeTask != null && available)
			task = new StrobeController(context, strobeTask, this, repeat, offWithoutRelease, releaseAtEnd, null);
	}
	
	/**
	 * Plain switch-on with off-without-release, no notification clearing and no screen-off watch.
	 */
	public final boolean switchOnDefault (Context context, boolean keepNotif, boolean showNotification, String notifText, boolean screenOn, int delayMillis) {
		return switchOnWithOptions(context, keepNotif, showNotification, notifText, true, screenOn, delayMillis, false, false);
	}

	public final boolean switchOnWithOptions (Context context, boolean keepNotif, boolean showNotification, String notifText, boolean offWithoutRelease, boolean screenOn, int delayMillis, boolean clearNotifications, boolean offWithScreen) {
		return switchOn(context, keepNotif, showNotification, notifText, offWithoutRelease, screenOn, delayMillis, false, clearNotifications, offWithScreen);
	} 
	
	/**
	 * A non-positive delay or a dark light only cancels. For example, 30000 queues message 1 for
	 * 30 s and sets pendingDelay to 30000; when it fires, onMessageFor turns the light off.
	 */
	public final void scheduleOff (Context context, int delayMillis, boolean clearNotifications, boolean offWithoutRelease) {
		resetDelay();
		if (delayMillis > 0 && isOn(context)) {
			if (delayHandler == null) {
				callback = new CallbackHandler(this);
				delayHandler = new TimerHandler(Looper.getMainLooper(), callback);
			}
			// onMessageFor reads these back by position: context, clearNotifications,
			// offWithoutRelease.
			Object[] args = { context, Boolean.valueOf(clearNotifications), Boolean.valueOf(offWithoutRelease) };
			delayHandler.sendMessageDelayed(Message.obtain(null, 1, args), delayMillis);
			pendingDelay = delayMillis;
		}
	}
	
	/**
	 * Cancels the timer, stops any task and removes the screen-off receiver before turning the
	 * light off. The broadcast, widget update and state 2 go out only if the light was on.
	 */
	final void switchOff (Context context, boolean notifyWidget) {
		resetDelay();
		LightHolder lh = LightManager.getHolder(context, true);
		releaseTask();
		if (lh.mode == null)
			lh = null;
		
		else {
			setScreenOffListener(context, false);
			if (isOn(context)) {
				broadcastState(context, lh.mode.getLevel());
				updateWidgetAsync(context, false, lh.mode.getLevel());
				setState(2, 0, null, false);
				lh.mode.turnOff(context);
				if (!lh.mode.isActive())
					showMessage(context, context.getString(R.string.bl_off));
			}
			
			// isActive here is this mode's own started flag; while the mode is not started, the
			// light mode is released too.
			if (!isActive())
				lh.mode.release(context, notifyWidget);
		}
	}
	
	public final void skipNextOff () {
		skipOff = true;
	}
	
	/**
	 * Unless skipOff swallows the call, switches off, releases the light mode and, without keepOn,
	 * drops the shared instance and the timer callback.
	 */
	final void switchOffAndRelease (Context context, boolean notifyWidget) {
		if (skipOff)
			skipOff = false;
		else {
			switchOff(context, notifyWidget);
			LightHolder lh = LightManager.getHolder(context, true);
			if (lh.mode != null)
				lh.mode.release(context, notifyWidget);
			
			if (!keepOn) {
				callback = null;
				instance = null;
			}
		}
	}
	
	@Override
	public final void release (Context context, boolean userAction) {
		// keepOn is cleared first so switchOffAndRelease also drops the shared instance.
		keepOn = false;
		switchOffAndRelease(context, userAction);
		super.release(context, userAction);
	}
	
	/**
	 * Applies the level to the light mode. While the light is lit, the widget is refreshed, and
	 * with reschedule set the switch broadcast is resent with the task flag and pendingDelay, and
	 * the new level is announced.
	 */
	public final void setLevel (Context context, int level, boolean reschedule) {
		LightHolder lh = LightManager.getHolder(context, false);
		
		if (lh.mode == null)
			lh = null;
		
		else {
			lh.mode.setLevel(context, level);
			
			if (lh.mode.isActive()) {
				if (reschedule) {
					broadcastSwitch(context, task != null, lh, pendingDelay);
					showMessage(context, label(context, lh));
				}
				updateWidgetAsync(context, true, lh.mode.getLevel());
			}
		}
	}
	
	public final void switchOffNow (Context context) {
		switchOff(context, true);
	}

	public final boolean isTaskRunning () {
		return task != null;
	}
	
	public final void turnOffNow (Context context) {
		switchOffAndRelease(context, true);
	}
	
	public final void turnOffIfNotOn (Context context) {
		if (!isOn(context))
			switchOffAndRelease(context, true);
	}

	public static boolean isOn (Context context) {
		LightHolder lh = LightManager.getHolder(context, false);
		return (lh.mode != null ? lh.mode.isActive() : false);
	}
	
	/**
	 * Returns 0 unless the torch state is 2, which means a light mode with levels.
	 */
	public static int getMaxLevel (Context context) {
		LightHolder lh = LightManager.getHolder(context, false);
		return (getTorchState(context) == 2 && lh.mode != null ? lh.mode.getMaxLevel() : 0);
	}
	
	/**
	 * Same as getState, except that a light mode without levels counts as 1.
	 */
	public static int getTorchState (Context context) {
		int state = getState(context);
		
		if (state == 2) {
			if (!LightManager.getHolder(context, false).mode.hasLevels())
				state = 1;
		}
		return state;
	}
	
	/**
	 * Same as getState, except that a light mode that is not supported counts as 1.
	 */
	public static int getAvailability (Context context) {
		int state = getState(context);
		if (state == 2) {
			if (!LightManager.getHolder(context, false).mode.isSupported())
				state = 1;
		}
		return state;
	}
	
	public static int getLevel (Context context) {
		LightHolder lh = LightManager.getHolder(context, false);
		return (lh.mode != null ? lh.mode.getLevel() : 0);
	}
	
	/**
	 * Returns 3 when the holder reports an external light, 2 when it has a light mode, and 1
	 * otherwise.
	 */
	public static int getState (Context context) {
		LightHolder lh = LightManager.getHolder(context, false);
		int res;
		
		if (lh.external)
			res = 3;
		else if (lh.mode != null)
			res = 2;
		else
			res = 1;
		
		return res;
	}
	
	public static void startMode (Context context) {
		LightHolder lh = LightManager.getHolder(context, false);
		
		if (lh.mode != null)
			lh.mode.onPrepare(context);
	}
	
	public static void stopMode (Context context) {
		LightHolder lh = LightManager.getHolder(context, false);
		
		if (lh.mode != null)
			lh.mode.onStop(context);
	}
	
	public static void turnOffIfOn (Context context, boolean userAction) {
		if (isOn(context)) {
			LightHolder lh = LightManager.getHolder(context, false);
			if (lh.mode != null)
				lh.mode.turnOffIfOn(context, userAction);
		}
	}
	
	/**
	 * Every API broadcast starts from this action, with extra t set to 1.
	 */
	public static Intent createIntent () {
		Intent i = new Intent("org.solbetro.flashlight.API_UPDATE");
		i.putExtra("t", 1);
		return i;
	}
	
	/**
	 * true hands out the shared instance, creating it on demand and setting keepOn; false builds a
	 * separate instance that is never stored statically.
	 */
	protected static FlashMode obtain (boolean instance) {
		FlashMode mode;
		
		if (instance) {
			if (FlashMode.instance == null)
				FlashMode.instance = new FlashMode();
			keepOn = true;
			mode = FlashMode.instance;
		} else
			mode = new FlashMode();
		
		return mode;
	}
	
	/**
	 * Does not set keepOn, so a later switchOffAndRelease drops this instance unless obtain(true)
	 * has run.
	 */
	public static FlashMode getInstance () {
		if (instance == null)
			instance = new FlashMode();
		return instance;
	}
	
}
