/*
 * Holds a java.util.Timer and an expired flag that a scheduled task sets.
 */
package app.util;

import java.util.Timer;

public final class RestartableTimer {
    public boolean expired;
    public Timer timer = new Timer();

    /**
     * A cancelled Timer cannot schedule again, so reset replaces it and clears the flag.
     */
    public final void reset() {
        this.timer.cancel();
        this.timer = new Timer();
        this.expired = false;
    }
}
