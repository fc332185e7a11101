/*
 * Timer task that, when it runs, marks its RestartableTimer as expired by setting that timer's
 * public flag.
 */
package app.util;

import java.util.TimerTask;

public final class FlagSetterTask extends TimerTask {
    public final RestartableTimer target;

    public FlagSetterTask(RestartableTimer restartableTimer) {
        this.target = restartableTimer;
    }

    @Override
    public void run() {
        this.target.expired = true;
    }
}
