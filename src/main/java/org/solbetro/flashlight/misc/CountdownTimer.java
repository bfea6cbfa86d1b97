/*
 * Cycles a countdown through preset durations and ticks it down on a TimerHandler. Each startTimer
 * call moves remaining to the next larger entry of DURATIONS, or back to -1 after the last one. It
 * reports the new value with running false and schedules a message 2 seconds later. onMessage then
 * counts down, reports with running true and reschedules itself every 60 seconds until remaining
 * drops below 0.
 */
package org.solbetro.flashlight.misc;

import android.os.Message;

import com.devuni.helper.MessageListener;
import com.devuni.helper.TimerHandler;

public final class CountdownTimer implements MessageListener
    {
    private static final int[] DURATIONS = {1, 5, 10, 30, 60};///minutes

    private int remaining = -1;
    private TimerHandler handler;
    private TimerListener listener;

    public CountdownTimer(final TimerListener l)
        {
        listener = l;
        handler = new TimerHandler(this);
        }

    private void notifyListener(final int value, final boolean running)
        {
        if (listener != null)
            listener.onRemainingChanged(value, running);
        }

    public int getRemaining()
        {
        return remaining;
        }

    @Override
    public void onMessage(final Message m, final int id)
        {
        // Only the message sent by startTimer has arg1 set to 1, so onTimerFinished fires once per
        // start, on the first tick.
        if (m.arg1 == 1 && listener != null)
            listener.onTimerFinished();

        remaining--;
        notifyListener(remaining, true);

        // Example: starting from -1 gives 1, the first tick gives 0 and schedules one more, and
        // the next tick gives -1 and stops.
        if (remaining >= 0)
            handler.sendEmptyMessageDelayed(0, 60000);
        }

    public void reset()
        {
        if (handler != null)
            {
            handler.removeMessages(0);
            remaining = -1;
            notifyListener(remaining, true);
            }
        }

    public void release()
        {
        handler.removeMessages(0);
        handler = null;
        listener = null;
        remaining = -1;
        }

    public void startTimer()
        {
        handler.removeMessages(0);

        boolean valueDelayed = false;
        for (final int period : DURATIONS)
            if (remaining < period)
                {
                remaining = period;
                valueDelayed = true;
                break;
                }

        if (!valueDelayed)
            remaining = -1;
        notifyListener(remaining, false);

        if (valueDelayed)
            {
            final Message m = Message.obtain();
            m.arg1 = 1;
            handler.sendMessageDelayed(m, 2000);
            }
        }
    }
