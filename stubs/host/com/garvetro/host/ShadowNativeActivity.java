/*
 * Stand-in for the host's android.app.NativeActivity under Robolectric. The real onCreate loads
 * the native library through the platform class loader and hands the window's surface to it;
 * here onCreate runs Activity.onCreate only and gives the activity one plain focused view where
 * the native surface would be. No native code is loaded.
 */
package com.garvetro.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject
    private NativeActivity nativeActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
        View surface = new View(nativeActivity);
        surface.setFocusable(true);
        surface.setFocusableInTouchMode(true);
        nativeActivity.setContentView(surface);
        surface.requestFocus();
    }

    /** The window's focused view, as on a device (Robolectric's ShadowActivity keeps its own). */
    @Implementation
    protected View getCurrentFocus() {
        return nativeActivity.getWindow().getCurrentFocus();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
