package com.garvetro.D14;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvetro.host.ExitTrap;
import com.garvetro.host.ShadowNativeFunctions;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: starts DuelsLoader as Android does, runs the main looper while waiting for the
 * app's worker threads, and traps System.exit so that a quit can be seen without ending the run.
 */
final class Host {
    private Host() {
    }

    static ActivityController<DuelsLoader> start() {
        return Robolectric.buildActivity(DuelsLoader.class).setup();
    }

    static int count(String nativeCall) {
        return ShadowNativeFunctions.calls(nativeCall).size();
    }

    /** Runs the main looper until the condition holds, for about five seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        // Counted, as Robolectric's clock stands still in the app's instrumented package.
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the action; returns the status it passed to System.exit, or null when it did not exit. */
    static Integer runTrappingExit(Runnable action) {
        return ExitTrap.run(action);
    }
}
