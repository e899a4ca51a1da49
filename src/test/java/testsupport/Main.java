package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, while other threads (HTTP, servers) work.
 */
public final class Main {

    public static void await(BooleanSupplier condition) {
        await(condition, 0);
    }

    /**
     * Also moves the main looper's clock on by stepMillis each round.
     */
    public static void await(BooleanSupplier condition, long stepMillis) {
        // The limit is ten seconds of real time, whatever stepMillis moves the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // With a step of 0 only tasks already due run and the clock stays put.
            shadowOf(Looper.getMainLooper()).idleFor(stepMillis, TimeUnit.MILLISECONDS);
            try {
                // The short sleep gives the HTTP and server threads time to work between rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
