package standin;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in control shared by the ad network stand-ins in stubs/ (Baidu, Mintegral, Joomob,
 * Uniplay): a run plays the network's part by making the next load fail, and the user's part by
 * tapping the ad that is showing. The stand-ins answer on the main thread, after the network's
 * time that a run sets (none at first).
 */
public final class StandIn {

    private static final Handler main = new Handler(Looper.getMainLooper());

    private static String nextLoadError;

    private static Runnable tap;

    private static long answerMillis = 0;

    public static void answerAfter(long millis) {
        answerMillis = millis;
    }

    public static void failNextLoad(String error) {
        nextLoadError = error;
    }

    /**
     * The error the next load fails with, or null when it succeeds.
     */
    public static String takeLoadError() {
        String error = nextLoadError;
        nextLoadError = null;
        return error;
    }

    /**
     * Sets what a tap on the ad that is showing does; null when none shows.
     */
    public static void showing(Runnable onTap) {
        tap = onTap;
    }

    public static void tap() {
        if (tap != null) {
            tap.run();
        }
    }

    public static void post(Runnable task) {
        main.postDelayed(task, answerMillis);
    }
}
