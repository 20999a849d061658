/*
 * Covers app services reached from native code: the text input dialog and soft keyboard, browser
 * intents, HTTP requests through MetricsClient, background file jobs under the app's files folder,
 * and the network, memory and quit calls. The request and file job objects are threads; each test
 * polls them through Host.waitFor, which also runs the main looper, then calls Close and joins to
 * check that the thread ended. The HTTP test runs a local HttpServer on a free loopback port,
 * recording what each request carried, and uses two latches to hold one answer back while its
 * request is closed.
 */
package com.garvetro.D14;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetro.host.ShadowNativeFunctions;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    /**
     * The dialog may be shown on a later looper pass, so this waits until the latest dialog is the
     * input dialog and returns it.
     */
    private static DataInputDialog showInput(DuelsLoader loader, int screen) {
        loader.native_showInputDialog(screen);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DataInputDialog);
        return (DataInputDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void inputDialogSendsTextOrCancelAndProfileScreenIsModal() {
        // As on a phone, where only a view focusable in touch mode (the text field) holds the focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        DuelsLoader loader = Host.start().get();
        InputMethodManager imm = (InputMethodManager) loader.getSystemService(Context.INPUT_METHOD_SERVICE);
        loader.native_showVirtualKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        loader.native_hideVirtualKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        DataInputDialog dialog = showInput(loader, 3);
        // Screen 3 shows the player name title and hint, and pressing back leaves it open.
        assertEquals("UI_ENTER_PLAYER_NAME", ((TextView) dialog.findViewById(R.id.textview_Title)).getText().toString());
        EditText text = (EditText) dialog.findViewById(R.id.edittext_data);
        assertEquals("UI_PLAYER_NAME_LIMITS_HINT", text.getHint().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        text.setText("Ann");
        // Typed newlines are dropped, so Ann, a newline and B send AnnB.
        text.append("\n");
        text.append("B");
        loader.native_showVirtualKeyboard();
        // The keyboard is shown again so the OK click can be seen to hide it.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertArrayEquals(new Object[] {"AnnB"}, ShadowNativeFunctions.calls("sendKeyboardInput").get(0));
        assertEquals(0, Host.count("onKeyboardCanceled"));

        // Screen 0 is cancelled by its button and counted once; screen 1 closes on back without
        // sending any text.
        dialog = showInput(loader, 0);
        assertEquals("UI_PROMOTIONAL_ENTER_UNLOCK_CODE", ((TextView) dialog.findViewById(R.id.textview_Title)).getText().toString());
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, Host.count("onKeyboardCanceled"));
        dialog = showInput(loader, 1);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(1, Host.count("sendKeyboardInput"));

        // A paste brings several newlines in one edit.
        dialog = showInput(loader, 2);
        text = (EditText) dialog.findViewById(R.id.edittext_data);
        text.append("ab\n\n");
        // Both newlines are removed from the single edit, leaving ab.
        assertEquals("ab", text.getText().toString());
        dialog.findViewById(R.id.button_ok).performClick();
        assertArrayEquals(new Object[] {"ab"}, ShadowNativeFunctions.calls("sendKeyboardInput").get(1));

        // Built without a screen, the dialog shows the unlock-code title, as screen 0 does.
        dialog = new DataInputDialog(loader);
        assertEquals("UI_PROMOTIONAL_ENTER_UNLOCK_CODE", ((TextView) dialog.findViewById(R.id.textview_Title)).getText().toString());
    }

    @Test
    public void browserPagesOpenAsViewIntents() {
        DuelsLoader loader = Host.start().get();
        loader.native_openBrowserAtPage("http://example.com/a");
        Intent intent = shadowOf(loader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/a", intent.getDataString());
        // The static MetricsClient call also opens its page through the running activity.
        MetricsClient.OpenBrowser("http://example.com/b");
        intent = shadowOf(loader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/b", intent.getDataString());
    }

    /** Reads the response chunk by chunk as native code does, then closes the request. */
    private static String readAll(HttpRequest request) throws InterruptedException {
        Host.waitFor(request::IsOpened);
        // A failure fails the test with the request's error info as the message.
        assertFalse(request.GetErrorInfo(), request.IsFailed());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            // A positive size is a chunk ready to copy, a negative one ends the body, and zero
            // means keep waiting; GetMoreData asks for the next chunk.
            Host.waitFor(() -> request.GetAvailableDataSize() != 0);
            if (request.GetAvailableDataSize() < 0) {
                break;
            }
            body.write(request.GetAvailableData(), 0, request.GetAvailableDataSize());
            request.GetMoreData();
        }
        // After Close, the request's thread must end within two seconds.
        request.Close();
        request.join(2000);
        assertFalse(request.isAlive());
        // For example, 200 OK answer to GET.
        return request.GetResponseCode() + " " + request.GetResponseMessage() + " " + body;
    }

    @Test
    public void httpRequestsSendBodyAndHeadersAndReadTheResponseInChunks() throws Exception {
        List<String> received = new ArrayList<String>();
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch reply = new CountDownLatch(1);
        // Holds its answer until reply is released, then sends 404 with no body (length -1); asked
        // tells the test that the request has arrived.
        server.createContext("/gone", exchange -> {
            asked.countDown();
            try {
                reply.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // The root context takes every other path, /metrics included: it records the method, the
        // X-Game header and the body, and answers with the method's name.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // A GET carries no body, so its entry ends with a space.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + body);
            byte[] answer = ("answer to " + exchange.getRequestMethod()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
        String[] keys = {"X-Game"};
        String[] values = {"duels"};
        try {
            assertEquals("200 OK answer to GET", readAll(MetricsClient.DoHttpGET(url, keys, values, 4)));
            assertEquals("200 OK answer to POST", readAll(MetricsClient.DoHttpPOST(url, keys, values, "score=1".getBytes(), 4)));
            assertEquals("200 OK answer to PUT", readAll(MetricsClient.DoHttpPUT(url, keys, values, "score=2".getBytes(), 3)));

            // Closed while it opens, the request's thread still ends once the answer comes.
            String gone = url.replace("metrics", "gone");
            // Closed before the server answers; once reply is released the thread must still end
            // within two seconds.
            HttpRequest closed = MetricsClient.DoHttpGET(gone, keys, values, 4);
            Host.waitFor(() -> asked.getCount() == 0);
            closed.Close();
            reply.countDown();
            closed.join(2000);
            assertFalse(closed.isAlive());
            // An error status fails the request and keeps its code.
            HttpRequest missing = MetricsClient.DoHttpGET(gone, keys, values, 4);
            // reply was already released, so this request gets the 404 at once.
            Host.waitFor(missing::IsOpened);
            assertTrue(missing.IsFailed());
            assertEquals(404, missing.GetResponseCode());
            missing.Close();
        } finally {
            server.stop(0);
        }
        // Only the three requests to /metrics were recorded, since /gone adds nothing.
        assertEquals("[GET duels , POST duels score=1, PUT duels score=2]", received.toString());

        int closedPort;
        // Opening and closing a server socket gives a loopback port with nothing listening, so the
        // request below fails to open.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        HttpRequest failed = MetricsClient.DoHttpGET("http://127.0.0.1:" + closedPort + "/", keys, values, 4);
        Host.waitFor(failed::IsOpened);
        assertTrue(failed.IsFailed());
        assertEquals("reqERROR_OPENING", failed.GetErrorType());
        failed.Close();
    }

    @Test
    public void filesAreSavedLoadedListedAndDeletedUnderTheFilesDir() throws Exception {
        DuelsLoader loader = Host.start().get();
        // Paths are relative to the files folder, and the folders they name are expected to be
        // created.
        FileSaver saver = MetricsClient.GetFileSaver("cards/deck/a.bin", new byte[] {1, 2, 3});
        Host.waitFor(saver::Completed);
        assertFalse(saver.Failed());
        saver.Close();
        saver.join(2000);
        assertFalse(saver.isAlive());
        FileLoader fileLoader = MetricsClient.GetFileLoader("cards/deck/a.bin");
        // Waiting on either state lets a failure reach the data check instead of timing out.
        Host.waitFor(() -> fileLoader.Completed() || fileLoader.Failed());
        assertArrayEquals(new byte[] {1, 2, 3}, fileLoader.GetFileData());
        fileLoader.Close();
        fileLoader.join(2000);
        assertFalse(fileLoader.isAlive());
        FileLoader missing = MetricsClient.GetFileLoader("cards/none.bin");
        Host.waitFor(missing::Failed);
        missing.Close();

        File dir = new File(loader.getFilesDir(), "ads/x");
        dir.mkdirs();
        // A 40-byte file starting with 7 is listed; the 10-byte short.SHA at the root is not, and
        // the listed data is 32 bytes long and starts with that 7.
        byte[] sha = new byte[40];
        sha[0] = 7;
        try (FileOutputStream out = new FileOutputStream(new File(dir, "one.SHA"))) {
            out.write(sha);
        }
        try (FileOutputStream out = new FileOutputStream(new File(loader.getFilesDir(), "short.SHA"))) {
            out.write(new byte[10]);
        }
        SHALister lister = MetricsClient.GetSHALister();
        Host.waitFor(lister::IsComplete);
        assertEquals(1, lister.GetNumResults());
        assertEquals("ads/x/one.SHA", lister.GetResultPath(0));
        assertEquals(32, lister.GetResultData(0).length);
        assertEquals(7, lister.GetResultData(0)[0]);
        lister.Close();
        lister.join(2000);
        assertFalse(lister.isAlive());

        // One result per path, in order: true for the deleted file and false for the one that
        // never existed.
        FileDeleter deleter = MetricsClient.GetFileDeleter(new String[] {"cards/deck/a.bin", "cards/none.bin"});
        Host.waitFor(deleter::IsComplete);
        assertArrayEquals(new boolean[] {true, false}, deleter.GetResults());
        assertFalse(new File(loader.getFilesDir(), "cards/deck/a.bin").exists());
        deleter.Close();
        deleter.join(2000);
        assertFalse(deleter.isAlive());
    }

    @Test
    public void networkStateMemoryLogAndQuitToDashboard() {
        DuelsLoader loader = Host.start().get();
        ConnectivityManager cm = (ConnectivityManager) loader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi network counts as connected, and no active network does not.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(loader.native_isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(loader.native_isNetworkConnected());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 987654321L;
        shadowOf((ActivityManager) loader.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The log is cleared so that the memory line is the first Duels entry.
        ShadowLog.clear();
        loader.native_getAvailMem();
        assertEquals("Available memory : 987654321", ShadowLog.getLogsForTag("Duels").get(0).msg);

        // Quitting calls System.exit with status 0, which the trap catches so the test run goes
        // on.
        assertEquals(Integer.valueOf(0), Host.runTrappingExit(loader::native_quitToDashboard));
    }
}
