package app.util;

public final class ElapsedTimer {
    public boolean started;
    public long startTime = -1;
    public long stopTime = -1;

    /**
     * Zero before start; while stopTime is negative, measured up to the current time.
     */
    public final synchronized long elapsed() {
        long j = this.startTime;
        if (j < ((long) 0)) {
            return 0;
        }
        long j2 = this.stopTime;
        if (j2 < ((long) 0)) {
            j2 = System.currentTimeMillis();
        }
        return j2 - j;
    }

    public final synchronized void start() {
        // Later calls are ignored, since started is never cleared here.
        if (!this.started) {
            this.startTime = System.currentTimeMillis();
            this.stopTime = -1;
            this.started = true;
        }
    }
}
