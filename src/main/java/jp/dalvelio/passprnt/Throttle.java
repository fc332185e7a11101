package jp.dalvelio.passprnt;

public class Throttle {
    private static long lastClickTime = 0L;
    private static boolean busy = false;

    // Returns whether the current operation should be ignored.
    public static boolean isThrottled() {
        // Get the current time point (in ms).
        long clickTime = System.currentTimeMillis();
        // If the user has not tapped the button for more than 500ms, continue. Otherwise, ignore the operation.
        if (clickTime - lastClickTime >= 500L && !busy) {
            // Only an accepted call moves the timestamp, so ignored taps never push the 500 ms
            // window further out.
            lastClickTime = clickTime;
            return false;
        } else return true;
    }

    // Disables features while processing.
    public static void setBusy(boolean busy) {
        // The flag is static and shared by every caller, so it must be cleared again or all later
        // calls stay ignored.
        Throttle.busy = busy;
    }

}
