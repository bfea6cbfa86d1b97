/*
 * Receives CountdownTimer's remaining count, which is -1 when off, and its first tick.
 */
package org.solbetro.flashlight.misc;

public interface TimerListener
    {
    void onRemainingChanged(int remaining, boolean running);
    void onTimerFinished();
    }
