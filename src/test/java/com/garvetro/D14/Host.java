package com.garvetro.D14;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvetro.host.ShadowNativeFunctions;

import java.security.Permission;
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

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Thrown in place of System.exit while {@link #runTrappingExit} runs. */
    static final class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    /** Runs the action; returns the status it passed to System.exit, or null when it did not exit. */
    @SuppressWarnings("removal")
    static Integer runTrappingExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitTrapped e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
