/*
 * Checks how the app delivers its expansion file at start: a file is placed in the external
 * storage obb folder under a chosen free-space figure, the activity is started, and the test
 * follows the progress dialog, the bytes passed to the native flush calls and the logged progress
 * steps. A second start with the file already delivered must open it once without showing
 * progress. A missing file or too little free space must instead show an error message, with no
 * pauseGameThread or openObbFile call.
 */
package com.garvetro.D14;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;

import com.garvetro.host.ShadowNativeFunctions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDeliveryTest {
    /**
     * Registers the storage root with 1000 blocks, freeBlocks of them free and available, then
     * writes size bytes to the obb path; seeding the generator with size makes the same size give
     * the same bytes every time.
     */
    private File obb(int freeBlocks, int size) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 1000, freeBlocks, freeBlocks);
        File f = new File(root, "Android/obb/com.garvetro.D14/main.1.com.garvetro.D14.obb");
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Returns the first shown ProgressDialog, or null when none was shown.
     */
    private static ProgressDialog progress() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog) return (ProgressDialog) d;
        return null;
    }

    /** A shown dialog of exactly this class whose message is the string, or null. */
    private static Dialog shown(Class<?> kind, int id) {
        String text = RuntimeEnvironment.getApplication().getString(id);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getClass() == kind && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return d;
        return null;
    }

    @Test
    public void deliversTheObbOnceThenFindsItInPlace() throws Exception {
        File f = obb(1000, 150000);
        Host.start();
        ProgressDialog d = progress();
        // The progress dialog is dismissed when delivery ends, so this waits until the whole file
        // has been passed on.
        Host.waitFor(() -> !d.isShowing());
        assertArrayEquals(Files.readAllBytes(f.toPath()),
                ShadowNativeFunctions.flushedData(f.getAbsolutePath()));
        assertEquals(150000, d.getProgress());
        assertEquals(150000, d.getMax());
        // Each chunk's step on the UI thread, then the whole count.
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DuelsLoader"))
            if (item.msg.startsWith("increaseProgressBy")) steps.add(item.msg.substring(item.msg.indexOf(':') + 2));
        // 150000 bytes go in chunks of at most 65536: 65536 + 65536 + 18928 = 150000, followed by
        // one step reporting the whole count.
        assertEquals(Arrays.asList("65536", "65536", "18928", "150000"), steps);
        assertTrue(Host.count("flushData") > 1);
        assertEquals(1, Host.count("pauseGameThread"));
        // The first argument of the only pauseGameThread call is false.
        assertEquals(false, ShadowNativeFunctions.calls("pauseGameThread").get(0)[0]);

        // Clearing the dialog list lets the second start be checked for a progress dialog of its
        // own.
        ShadowDialog.reset();
        Host.start();
        assertEquals(2, Host.count("pauseGameThread"));
        assertEquals(1, Host.count("openObbFile"));
        assertNull(progress());
    }

    @Test
    public void missingObbShowsNetworkErrorAndStaysPaused() throws Exception {
        // The file is written and then deleted, so the folder exists but holds no file.
        obb(1000, 10).delete();
        Host.start();
        Host.waitFor(() -> shown(ProgressDialog.class, R.string.ERROR_IN_NETWORK_CONNECTION) != null);
        assertEquals(0, Host.count("pauseGameThread"));
        assertEquals(0, Host.count("openObbFile"));
    }

    @Test
    public void noRoomShowsNotEnoughSpace() throws Exception {
        // With only two free blocks registered, the 8193-byte file is expected not to fit, and the
        // space message appears both in a progress dialog and in an alert.
        obb(2, 8193);
        Host.start();
        Host.waitFor(() -> shown(ProgressDialog.class, R.string.not_enough_space_message) != null);
        assertTrue(shown(AlertDialog.class, R.string.not_enough_space_message).isShowing());
        assertEquals(0, Host.count("openObbFile"));
        assertEquals(0, Host.count("pauseGameThread"));
    }
}
