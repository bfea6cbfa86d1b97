/*
 * Posted 100 ms late by SparkView.startAnimating; queues spawn message 1 only if animation is
 * still scheduled.
 */
package org.solbetro.flashlight.views.widgets;

final class SparkDelayTask implements Runnable {
    final SparkView owner;

    SparkDelayTask(SparkView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.scheduled) {
            owner.handler.removeMessages(1);
            owner.handler.sendEmptyMessageDelayed(1, 1L);
        }
    }
}
