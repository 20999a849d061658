/*
 * Stand-in for the device ending the app's process: System.exit would end the whole test JVM
 * under Robolectric, so while an action runs, an exit is stopped and its status recorded instead.
 * It lives outside the app's instrumented package, as Robolectric's own code runs inside its checks.
 */
package com.garvetro.host;

import java.security.Permission;

public final class ExitTrap {
    private ExitTrap() {
    }

    /** Thrown in place of System.exit while {@link #run} runs. */
    static final class Exited extends SecurityException {
        final int status;

        Exited(int status) {
            this.status = status;
        }
    }

    /** Runs the action; returns the status it passed to System.exit, or null when it did not exit. */
    @SuppressWarnings("removal")
    public static Integer run(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exited(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof Exited) {
                    return ((Exited) cause).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
