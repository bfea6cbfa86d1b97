/*
 * Posted by SparkView.startAnimating through its handler; replaces any pending spawn message 1 if
 * still scheduled.
 */
package org.solbetro.flashlight.views.widgets;

final class SparkRestartTask implements Runnable {
    final SparkView owner;

    SparkRestartTask(SparkView owner) {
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
