/*
 * Plays a strobe sequence on a TimerHandler from a flat list of four-int records: duration, flags,
 * state value and brightness. Each onMessage reads one record, reports its state, may set the
 * brightness, switches the flash and schedules the next record after its duration. The sequence
 * wraps when repeat is set; otherwise finish(true) turns the light off. stop cancels the pending
 * step and clears the references that later steps check.
 */
package org.solbetro.flashlight.misc;

import android.content.Context;
import android.os.Message;

import com.devuni.helper.Releaser;
import com.devuni.helper.TimerHandler;
import com.devuni.helper.MessageListener;
import com.devuni.light.LightInfo;
import com.devuni.light.LightManager;
import org.solbetro.flashlight.brightness.FlashMode;

import java.util.ArrayList;

public final class StrobeController implements MessageListener
	{
	private TimerHandler handler;
	private final ArrayList states;
	private int index;
	private final int stateCount;
	private Context context;
	private FlashMode flashControl;
	private final boolean useAlternate, releaseOnStop;
	private StrobeListener callback;
	private final boolean repeat;
	private boolean finished;

	public StrobeController(final Context ctx, final ArrayList stateArray,
			final FlashMode control, final boolean cycle, final boolean alternate,
			final boolean releaseCamera, final StrobeListener listener)
		{
		states = stateArray;
		stateCount = stateArray.size();

		context = ctx;
		useAlternate = alternate;
		releaseOnStop = releaseCamera;
		callback = listener;

		// Rejects an empty list or a partial record with a RuntimeException.
		if (stateCount == 0 || stateCount % 4 != 0)
			throw new RuntimeException("Strobe states are not mod 4: " + stateCount);

		flashControl = control;

		repeat = cycle;

		handler = new TimerHandler(this);
		// A single record with a negative duration is applied synchronously; because that duration
		// is not positive, no further message is scheduled.
		if (stateCount == 4 && ((Integer) stateArray.get(0)).intValue() < 0)
			onMessage(null, 0);
		else
			handler.sendEmptyMessageDelayed(1, 500);
		}

	/**
	 * Returns the number of four-int records, or 0 for a missing, empty or partial list.
	 */
	public static int countStates(final ArrayList stateArray)
		{
		final int N = stateArray == null ? 0 : stateArray.size();
		if (N == 0 || N % 4 != 0)
			return 0;

		return N / 4;
		}

	/**
	 * Returns bit 1 for any flash-on record, 2 for any nonzero colour and 4 for the alternate bit.
	 * For example, one record with flags 0x41 and colour 0 gives 5. Malformed input gives 0.
	 */
	public static int computeFlags(final ArrayList stateArray)
		{
		final int N = stateArray == null ? 0 : stateArray.size();
		if (N == 0 || N % 4 != 0)
			return 0;

		boolean flashlightFound = false, colorFound = false, alternateFound = false;

		for (int i = 0; i < N; i += 4)
			{
			final int flags = ((Integer) stateArray.get(i + 1)).intValue();

			final int color = ((Integer) stateArray.get(i + 2)).intValue();
			if (color != 0)
				colorFound = true;

			// bit 0x40 marks the alternate mode, any other bit turns the flash on
			if ((flags & ~0x40) != 0)
				{
				if ((flags & 0x40) != 0)
					alternateFound = flashlightFound = true;
				else
					flashlightFound = true;
				}

			if (flashlightFound && colorFound && alternateFound)
				break;
			}

		if (!flashlightFound && !colorFound)
			return 0;

		int flags = 0;
		if (colorFound)
			flags |= 2;
		if (flashlightFound)
			flags |= 1;
		if (alternateFound)
			flags |= 4;

		return flags;
		}

	/**
	 * Tests bit 2, which computeFlags sets for a nonzero colour.
	 */
	public static boolean hasColorBit(final int flags)
		{
		return (flags & 2) != 0;
		}

	void applyFlash(final boolean flashOn)
		{
		// Does nothing after stop or once finish(true) has run, so queued StrobeRunnables
		// cannot toggle the light.
		if (context != null && !finished)
			{
			if (flashOn)
				FlashMode.startMode(context);
			else
				FlashMode.stopMode(context);
			}
		}

	private void finish(final boolean completed)
		{
		// Only a completed sequence that was not stopped turns the light off; the callback is told
		// in both cases.
		if (completed && flashControl != null)
			{
			finished = true;
			if (releaseOnStop)
				Releaser.release(context);
			if (useAlternate)
				flashControl.switchOffNow(context);
			else
				flashControl.turnOffNow(context);
			}

		if (callback != null)
			callback.onFinished();
		}

	public void stop()
		{
		// Only the pending step is cancelled; finish is not called, so onFinished does not fire.
		handler.removeMessages(1);

		flashControl = null;
		context = null;
		callback = null;
		}

	@Override
	public void onMessage(final Message msg, final int id)
		{
		// Example: with two records stateCount is 8, so once index reaches 8 a repeating strobe
		// restarts at 0 and a one-shot strobe finishes.
		if (index >= stateCount)
			if (repeat)
				index = 0;
			else
				{
				finish(true);
				return;
				}

		final int duration = ((Integer) states.get(index)).intValue();

		final int flags = ((Integer) states.get(index + 1)).intValue(),
						state = ((Integer) states.get(index + 2)).intValue(),
						brightness = ((Integer) states.get(index + 3)).intValue();

		index += 4;

		if (callback != null)
			callback.onStateChanged(state);

		if (flashControl != null)
			{
			// Aborts without turning the light off when flash mode is no longer on, or, with a
			// callback attached, while flashControl reports a running task; finish(false) still
			// calls onFinished.
			if (!FlashMode.isOn(context) || (callback != null && flashControl.isTaskRunning()))
				{
				finish(false);
				return;
				}

			boolean flashOn = (flags & ~0x40) != 0;
			if (flashOn && brightness >= 0 && FlashMode.getAvailability(context) == 2)
				{
				// Brightness is clamped to the device maximum, so 10 with a maximum of 5 sets
				// level 5; it is only applied when FlashMode.getAvailability returns 2.
				final int level = Math.min(brightness, FlashMode.getMaxLevel(context));
				final LightInfo light = LightManager.get(context, false);
				if (light.controller != null)
					light.controller.setLevel(context, level);
				}

			// Without a callback the flash switches at once; with one, the switch is posted to the
			// handler and runs after this message has been handled.
			if (callback == null)
				applyFlash(flashOn);
			else
				handler.post(new StrobeRunnable(StrobeController.this, flashOn));
			}

		// A zero or negative duration ends the sequence without calling finish.
		if (duration > 0)
			handler.sendEmptyMessageDelayed(1, duration);
		}
	}
