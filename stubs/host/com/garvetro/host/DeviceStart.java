/*
 * The start: plays the device's part and no more. It starts DuelsLoader in Robolectric the way
 * Android launches it (create, start, resume, visible) with the host's stand-ins (the Play Store and
 * the Twitter service), prints what the activity recorded in AppEnvironmentInfo and the calls that
 * the native library stand-in received, then pauses and destroys the activity and stops the Twitter
 * service. It runs through Maven's test runner (see the README):
 *   -Dduels.market=google|amazon   the native market define (default google)
 *   -Dduels.build=public|debug     the native public-build define (default public)
 */
package com.garvetro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.garvetro.D14.AppEnvironmentInfo;
import com.garvetro.D14.DuelsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    @Test
    public void start() throws Exception {
        ShadowNativeFunctions.marketDefine = "amazon".equals(System.getProperty("duels.market")) ? 1 : 0;
        ShadowNativeFunctions.publicBuildDefine = "debug".equals(System.getProperty("duels.build")) ? 0 : 1;
        PlayStore.install();
        TwitterServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5e11a9c0d4e7b2f1");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);

        ActivityController<DuelsLoader> controller = Robolectric.buildActivity(DuelsLoader.class).setup();
        System.out.println("DuelsLoader started: " + controller.get().getInappBillingWrapper().getClass().getSimpleName());
        System.out.println("internal data path: " + AppEnvironmentInfo.GetAppInternalDataPath());
        System.out.println("external storage path: " + AppEnvironmentInfo.GetExternalStoragePath());
        System.out.println("OBB file: " + AppEnvironmentInfo.GetAppOBBPath());
        System.out.println("OBB data folder: " + AppEnvironmentInfo.GetObbDataDirectoryPath());
        System.out.println("device: " + AppEnvironmentInfo.GetDeviceModel() + ", id " + AppEnvironmentInfo.GetDeviceID());
        System.out.println("available memory: " + AppEnvironmentInfo.GetAvailableMemory());
        System.out.println("app version: " + AppEnvironmentInfo.GetAppVersion());

        controller.pause().stop().destroy();
        TwitterServer.stop();
        System.out.println("native calls:");
        for (ShadowNativeFunctions.Call call : ShadowNativeFunctions.calls()) {
            System.out.println("  " + call);
        }
    }
}
