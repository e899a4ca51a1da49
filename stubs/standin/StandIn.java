package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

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
     * Answers a load: ready, or failed with the error a run asked for.
     */
    public static void answerLoad(Runnable ready, Consumer<String> failed) {
        String error = nextLoadError;
        nextLoadError = null;
        post(() -> {
            if (error == null) {
                ready.run();
            } else {
                failed.accept(error);
            }
        });
    }

    /**
     * A show: shown, after which a tap on the ad does onTap, then the show's end.
     */
    public static void show(Runnable shown, Runnable onTap, Runnable ended) {
        post(() -> {
            shown.run();
            tap = onTap;
        });
        post(() -> {
            tap = null;
            ended.run();
        });
    }

    public static void showing(Runnable onTap) {
        tap = onTap;
    }

    public static void tap() {
        if (tap != null) {
            tap.run();
        }
    }

    private static void post(Runnable task) {
        main.postDelayed(task, answerMillis);
    }
}
