package com.garvetro.D14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;

import com.garvetro.D14.expansiondatamanager.ExpansionDataManagerAmazon;
import com.garvetro.D14.expansiondatamanager.ExpansionDataManagerGoogle;
import com.garvetro.D14.inappbilling.amazon.InappBillingWrapperAmazon;
import com.garvetro.D14.inappbilling.googleplay.InappBillingWrapperGoogle;
import com.garvetro.host.PlayStore;
import com.garvetro.host.ShadowNativeFunctions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Overwrites a file at the external storage root with the lines joined by newlines and no
     * trailing newline.
     */
    private static void writeConfig(String name, String... lines) throws IOException {
        try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), name))) {
            out.write(String.join("\n", lines));
        }
    }

    @Test
    public void releaseStartRecordsTheEnvironmentAndPicksTheMarket() {
        // The fake memory figure, device id and version code set here are read back through
        // AppEnvironmentInfo below.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        // Version code 37 appears both in the OBB file name and in GetAppVersion.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.garvetro.D14").versionCode = 37;
        DuelsLoader loader = Host.start().get();
        // A public release start reads each native define exactly once.
        assertEquals(1, Host.count("getPublicBuildDefine"));
        assertEquals(1, Host.count("getMarketDefine"));
        assertTrue(loader.getInappBillingWrapper() instanceof InappBillingWrapperGoogle);
        assertTrue(loader.mExpansionDataManager instanceof ExpansionDataManagerGoogle);
        String external = Environment.getExternalStorageDirectory().toString();
        // With market 0 (Google) the OBB file is under Android/obb; with market 1 (Amazon) it is
        // under Android/data, as checked below.
        assertEquals(external + "/Android/obb/com.garvetro.D14/main.37.com.garvetro.D14.obb",
                AppEnvironmentInfo.GetAppOBBPath());
        assertEquals(loader.getFilesDir().getAbsolutePath(), AppEnvironmentInfo.GetAppInternalDataPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                AppEnvironmentInfo.GetExternalStoragePath());
        assertEquals(Build.MODEL, AppEnvironmentInfo.GetDeviceModel());
        assertEquals("d1", AppEnvironmentInfo.GetDeviceID());
        assertEquals(37, AppEnvironmentInfo.GetAppVersion());
        assertEquals(123456789L, AppEnvironmentInfo.GetAvailableMemory());
        assertEquals(1, Host.count("onAppToForeground"));

        // The second start in the same test still sees this setting, so the Amazon classes and
        // path are expected.
        ShadowNativeFunctions.marketDefine = 1;
        loader = Host.start().get();
        assertTrue(loader.getInappBillingWrapper() instanceof InappBillingWrapperAmazon);
        assertTrue(loader.mExpansionDataManager instanceof ExpansionDataManagerAmazon);
        assertEquals(external + "/Android/data/com.garvetro.D14/main.37.com.garvetro.D14.obb",
                AppEnvironmentInfo.GetAppOBBPath());
    }

    @Test
    public void debugConfigFileOverridesTheMarketAndTurnsDeliveryOff() throws IOException {
        // A public build define of 0 makes start-up read the config files on external storage.
        ShadowNativeFunctions.publicBuildDefine = 0;
        writeConfig("MarketDefinition.txt", "useMarket.Google");
        // config.txt wins over MarketDefinition.txt. The "###" line does not switch back to
        // Google, so Amazon is expected.
        writeConfig("config.txt", "useMarket.Amazon", "### useMarket.Google", "enableFakeTransactions");
        DuelsLoader loader = Host.start().get();
        assertTrue(loader.getInappBillingWrapper() instanceof InappBillingWrapperAmazon);
        assertTrue(loader.isEnableFakeTransactions());
        // Without obbFile.deliverObb, native is never asked whether the OBB was flushed, and the
        // game thread is paused once.
        assertEquals(0, Host.count("isObbFileAlreadyFlushed"));
        assertEquals(1, Host.count("pauseGameThread"));

        // With only MarketDefinition.txt left, its Google entry overrides the native Amazon
        // define, and fake transactions are off again.
        new File(Environment.getExternalStorageDirectory(), "config.txt").delete();
        ShadowNativeFunctions.marketDefine = 1;
        loader = Host.start().get();
        assertTrue(loader.getInappBillingWrapper() instanceof InappBillingWrapperGoogle);
        assertFalse(loader.isEnableFakeTransactions());
    }

    @Test
    public void debugConfigTurnsDeliveryOnAndNoFileKeepsTheNativeMarket() throws IOException {
        ShadowNativeFunctions.publicBuildDefine = 0;
        ShadowNativeFunctions.marketDefine = 1;
        // A debug build with no config file falls back to the native market define.
        assertTrue(Host.start().get().getInappBillingWrapper() instanceof InappBillingWrapperAmazon);
        assertEquals(0, Host.count("isObbFileAlreadyFlushed"));
        assertEquals(1, Host.count("pauseGameThread"));

        // Two options on one line separated by a space both take effect.
        writeConfig("config.txt", "useMarket.Google enableFakeTransactions", "obbFile.deliverObb");
        DuelsLoader loader = Host.start().get();
        assertTrue(loader.isEnableFakeTransactions());
        assertTrue(loader.getInappBillingWrapper() instanceof InappBillingWrapperGoogle);
        assertEquals(1, Host.count("isObbFileAlreadyFlushed"));
    }

    @Test
    public void pauseTellsNativeAndQuitsWhenNativeAsksOnlyWithoutALoginPending() {
        // Installing the store lets billing bind to it, so the final teardown has a connection to
        // unbind.
        PlayStore.install();
        ActivityController<DuelsLoader> controller = Host.start();
        DuelsLoader loader = controller.get();
        ShadowNativeFunctions.shouldQuit = true;
        // Publishing leaves a login pending, so the first pause only reports the move to the
        // background and does not exit, even though native asks to quit.
        loader.native_performPublish("msg", 1, 0, "", "", "", "", "");
        assertNull(Host.runTrappingExit(controller::pause));
        assertEquals(1, Host.count("onAppToBackground"));
        controller.resume();

        // After resuming, the next pause exits with status 0 and the activity is finishing.
        assertEquals(Integer.valueOf(0), Host.runTrappingExit(controller::pause));
        assertTrue(loader.isFinishing());
        // The teardown before the exit unbinds the store's billing service.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void backKeyGoesToNativeAndOtherKeysToTheActivity() {
        DuelsLoader loader = Host.start().get();
        // Back is consumed on both down and up and reaches native as button 0, while the A key
        // goes to the activity and is not counted.
        assertTrue(loader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(loader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        loader.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        loader.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals(2, Host.count("onButtonEvent"));
        assertTrue(Arrays.equals(new Object[] {0, true}, ShadowNativeFunctions.calls("onButtonEvent").get(0)));
        assertTrue(Arrays.equals(new Object[] {0, false}, ShadowNativeFunctions.calls("onButtonEvent").get(1)));
    }
}
