/*
 * Stand-in for the device's fresh app process: Robolectric builds a new Application for each run
 * or test, and a new process starts with a freshly loaded native library, so the native library
 * stand-in's calls, settings and flushed data start empty.
 */
package com.garvetro.host;

import android.app.Application;

public class HostApplication extends Application {
    @Override
    public void onCreate() {
        ShadowNativeFunctions.reset();
        super.onCreate();
    }
}
