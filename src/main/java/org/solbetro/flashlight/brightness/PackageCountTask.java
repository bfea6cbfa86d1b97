/*
 * Increments PackageMonitor.pendingCount when run; setListener posts it to the UI host and release
 * decrements the count again.
 */
package org.solbetro.flashlight.brightness;

final class PackageCountTask implements Runnable {

    final PackageMonitor monitor;

    PackageCountTask(PackageMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        PackageMonitor.pendingCount++;
    }
}
