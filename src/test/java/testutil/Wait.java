package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Wait {
    /**
     * Runs the main looper until the condition holds, while the app's background work (network,
     * files) goes on in its own threads; fails after 30 s.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the main-thread tasks posted so far, such as Handler callbacks, on this thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
