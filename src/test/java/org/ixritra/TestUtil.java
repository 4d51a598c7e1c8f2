package org.ixritra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: background work (HTTP) posts its results there. */
public class TestUtil {
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        idle(500, condition);
    }

    /** Lets the work in flight settle, for checks that something did not happen. */
    public static void settle() throws InterruptedException {
        idle(50, () -> false);
    }

    private static void idle(int times, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < times && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
