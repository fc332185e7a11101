/*
 * STAND-IN HOST LOOP: what Android's main thread and a real WebView do for the app while it runs
 * under Robolectric. It runs the main looper in 20 ms steps, plays the WebView host part
 * (StandInWebView.finishLoads) and stops when the activity starts another activity, such as the
 * callback URL that PrintActivity opens at the end.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public final class AppHost {
    private AppHost() {
    }

    /** Returns the activity's next started intent, or null when none comes within the time. */
    public static Intent runUntilStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        ShadowActivity shadow = Shadow.extract(activity);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            runFor(20);
            StandInWebView.finishLoads(activity.getWindow().getDecorView());
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Lets the main looper and the app's worker threads run for a while. */
    public static void runFor(long millis) throws InterruptedException {
        ShadowLooper looper = Shadow.extract(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }
}
