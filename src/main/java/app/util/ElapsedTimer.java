/*
 * Measures wall-clock milliseconds from the first start call, with -1 meaning a time is unset;
 * both methods synchronize on the instance.
 */
package app.util;

public final class ElapsedTimer {
    public boolean started;
    public long startTime = -1;
    public long stopTime = -1;

    /**
     * Returns 0 before start; while no stop time is set, the result keeps growing against the
     * current clock.
     */
    public final synchronized long elapsed() {
        long start = this.startTime;
        if (start < 0) {
            return 0;
        }
        long end = this.stopTime;
        if (end < 0) {
            end = System.currentTimeMillis();
        }
        return end - start;
    }

    public final synchronized void start() {
        if (!this.started) {
            this.startTime = System.currentTimeMillis();
            this.stopTime = -1;
            this.started = true;
        }
    }
}
