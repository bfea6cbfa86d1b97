/*
 * Counts down SparkView's streak or glow total for a spark that drawSparks removed, run later
 * through the handler.
 */
package org.solbetro.flashlight.views.widgets;

final class SparkRemoveTask implements Runnable {
    final SparkView owner;
    final Spark spark;

    SparkRemoveTask(SparkView owner, Spark spark) {
        this.owner = owner;
        this.spark = spark;
    }

    @Override
    public final void run() {
        if (spark.isStreak()) {
            owner.primaryCount--;
        } else {
            owner.secondaryCount--;
        }
    }
}
