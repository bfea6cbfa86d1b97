/*
 * Resumes its owner's sparks, checking the owner's sparks, running and fade state when it runs
 * rather than when it is made; each resume shifts that spark's clocks past the time it was paused.
 */
package org.solbetro.flashlight.views.widgets;

import java.util.Iterator;

/**
 * Resumes every spark, 300 ms after animation starts. Does nothing if the view has faded out or
 * stopped animating meanwhile.
 */
final class SparkResumeTask implements Runnable {
    final SparkView owner;

    SparkResumeTask(SparkView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.sparks != null && owner.running && owner.isFadedIn()) {
            Iterator it = owner.sparks.iterator();
            while (it.hasNext()) {
                Spark spark = (Spark) it.next();
                spark.resume();
            }
        }
    }
}
