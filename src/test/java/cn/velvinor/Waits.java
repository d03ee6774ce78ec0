/*
 * Polls a condition up to 200 times, 25 ms apart, for about five seconds, and runs the main
 * looper's queued work after each sleep; it fails with "timed out" if the condition never holds.
 */
package cn.velvinor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets background threads finish while the paused main looper runs what they post. */
public final class Waits {
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
