/*
 * Drives the app's Bluetooth code through Robolectric's shadow adapter, sockets and activity
 * results, covering support and enable requests, hosting, joining, length-prefixed bundle exchange
 * and the device picker. The adapter and its shadow are shared fields, and each test sets dl by
 * starting the activity before any helper runs, since every helper reads dl. openPicker stores the
 * picker's start request in request, and returnPick needs that request to deliver the picker's
 * result, so the two are called in pairs. Bytes reach a connection through feed, which writes into
 * a socket's shadow input, and expectBundle then waits for one received bundle, checks it and
 * consumes it.
 */
package com.garvetro.D14;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
    final ShadowBluetoothAdapter sbt = shadowOf(bt);
    DuelsLoader dl;
    IntentForResult request;

    /**
     * Builds a remote device whose address is the fixed prefix plus the two-character end, so "01"
     * gives 00:11:22:33:44:01, and sets the shadow name the picker shows.
     */
    BluetoothDevice device(String end, String name) {
        BluetoothDevice d = bt.getRemoteDevice("00:11:22:33:44:" + end);
        shadowOf(d).setName(name);
        return d;
    }

    BluetoothDeviceSelect openPicker() {
        dl.native_connectToBluetoothSocket();
        // The join call must start the picker for a result; the request is kept so that returnPick
        // can answer it later.
        request = shadowOf(dl).getNextStartedActivityForResult();
        assertEquals(BluetoothDeviceSelect.class.getName(), request.intent.getComponent().getClassName());
        // Builds the picker from the intent the app sent and runs it through create, start and
        // resume.
        return Robolectric.buildActivity(BluetoothDeviceSelect.class, request.intent).setup().get();
    }

    void returnPick(Activity picker) {
        // Only a finishing picker has set its result, which is then handed to dl as the answer to
        // the stored request.
        assertTrue(picker.isFinishing());
        shadowOf(dl).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void feed(BluetoothSocket s, int... bytes) throws Exception {
        // Bytes written here become readable from the socket's input stream as if the peer had
        // sent them; write(int) keeps only the low byte of each value.
        OutputStream out = shadowOf(s).getInputStreamFeeder();
        for (int b : bytes) out.write(b);
        out.flush();
    }

    void expectBundle(String sender, byte... data) {
        // Bundles arrive on the connection's own thread, so this waits until one is queued, checks
        // its bytes and sender address, then clears it so the next queued bundle can be read.
        Host.waitFor(dl::native_bundlesAvailable);
        assertArrayEquals(data, dl.native_getBundleData());
        assertEquals(sender, dl.native_getBundleSender());
        dl.native_clearLastBundle();
    }

    @Test
    public void checksSupportEnablingAndDiscoverability() {
        dl = Host.start().get();
        // Support is read from the package manager's Bluetooth feature, so the feature is switched
        // on before asking.
        shadowOf(dl.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        assertTrue(dl.native_checkBluetoothSupport());
        sbt.setEnabled(false);
        assertFalse(dl.native_bluetoothEnabled());
        // With the adapter off, starting asks the user to enable it through an activity; once it
        // is on, the same call starts nothing.
        dl.native_startBluetooth();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(dl).getNextStartedActivity().getAction());
        sbt.setEnabled(true);
        assertTrue(dl.native_bluetoothEnabled());
        dl.native_startBluetooth();
        assertNull(shadowOf(dl).getNextStartedActivity());
        // Connectable but not discoverable, so a discoverable request is sent, asking for 300
        // seconds.
        sbt.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        dl.native_enableBluetoothDiscovery();
        Intent i = shadowOf(dl).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, i.getAction());
        assertEquals(300, i.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        // With Bluetooth reported unsupported, opening the server socket ends in the failed status
        // instead of listening.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertFalse(dl.native_bluetoothEnabled());
        dl.native_openBluetoothSocket();
        assertEquals(BluetoothConnection.STATUS_FAILED, dl.native_getBluetoothStatus());
    }

    @Test
    public void hostReceivesWholeBundlesSendsAndStops() throws Exception {
        // The local address is set before the activity starts, because the session id checked
        // below begins with it.
        sbt.setAddress("00:AA:BB:CC:DD:01");
        dl = Host.start().get();
        dl.native_openBluetoothSocket();
        assertEquals(BluetoothConnection.STATUS_LISTENING, dl.native_getBluetoothStatus());
        // The listening server socket is reached through private fields of the static connection
        // object, so that a peer can be made to connect to it.
        Object conn = ReflectionHelpers.getStaticField(DuelsLoader.class, "mBluetoothConnection");
        BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(conn, "mAcceptThread"), "mServerSocket");
        // deviceConnected returns the accepted socket, the one fed and read in the rest of this
        // test.
        BluetoothSocket s = shadowOf(server).deviceConnected(device("01", "Peer"));
        Host.waitFor(() -> dl.native_getBluetoothStatus() == BluetoothConnection.STATUS_CONNECTED);
        // the first bundle is split over two writes, the second write ends it and holds two more
        feed(s, 0, 0, 0, 3, 1, 2);
        // Each bundle is a four-byte big-endian length and then that many bytes: 0,0,0,3 then
        // 1,2,3; then 0,0,0,0 with no data; then 0,0,0,2 then 4,5.
        feed(s, 3, 0, 0, 0, 0, 0, 0, 0, 2, 4, 5);
        String peer = "00:11:22:33:44:01";
        assertEquals("00:AA:BB:CC:DD:01", dl.native_getLocalBluetoothAddress());
        // When hosting, the session id is the local address followed by the peer's, as ASCII
        // bytes.
        assertEquals("00:AA:BB:CC:DD:01" + peer, new String(dl.native_getBZSession(), "US-ASCII"));
        expectBundle(peer, (byte) 1, (byte) 2, (byte) 3);
        // A zero-length bundle still arrives, as an empty array from this sender.
        expectBundle(peer);
        expectBundle(peer, (byte) 4, (byte) 5);
        assertFalse(dl.native_bundlesAvailable());

        // Sending frames the data the same way, a four-byte length of 3 followed by 7, 8, 9.
        dl.native_sendBundle(new byte[] {7, 8, 9});
        // The send is written before it returns; only what is there is read, so a short send fails.
        InputStream sent = shadowOf(s).getOutputStreamSink();
        assertArrayEquals(new byte[] {0, 0, 0, 3, 7, 8, 9}, sent.readNBytes(sent.available()));

        feed(s, 0, 0, 0, 1, 6);
        // A bundle is left pending here, so stopping must drop it as well as reset the status to
        // none.
        Host.waitFor(dl::native_bundlesAvailable);
        dl.native_stopAndCleanupBluetoothConnection();
        assertEquals(BluetoothConnection.STATUS_NONE, dl.native_getBluetoothStatus());
        assertFalse(dl.native_bundlesAvailable());
        // Stopping must also end every thread whose name starts with BluetoothConnection.
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("BluetoothConnection")));
    }

    @Test
    public void joinConnectsToThePickedDeviceOnlyAndFailsOnAnUnreachableOne() throws Exception {
        sbt.setAddress("00:AA:BB:CC:DD:02");
        dl = Host.start().get();
        BluetoothDevice host = device("02", "Host");
        // The bonded set fills the picker's paired list, putting the host at position 0.
        sbt.setBondedDevices(new HashSet<>(Arrays.asList(host)));
        BluetoothDeviceSelect picker = openPicker();
        // The close button returns a cancel, after which no connection is tried and the status
        // stays none.
        picker.findViewById(R.id.closebutton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnPick(picker);
        // Runs the main looper once so that the cancelled result is handled before the status is
        // read.
        Host.waitFor(() -> true);
        assertEquals(BluetoothConnection.STATUS_NONE, dl.native_getBluetoothStatus());

        picker = openPicker();
        ListView paired = picker.findViewById(R.id.paireddeviceslist);
        // Clicking the first paired row returns OK, and the app then connects to that device.
        paired.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        returnPick(picker);
        Host.waitFor(() -> dl.native_getBluetoothStatus() == BluetoothConnection.STATUS_CONNECTED);
        // the shadow device hands out one socket, the one the connection uses
        BluetoothSocket s = host.createRfcommSocketToServiceRecord(UUID.randomUUID());
        feed(s, 0, 0, 0, 1, 9);
        expectBundle("00:11:22:33:44:02", (byte) 9);
        // The id again puts the listening side first: the host's address, then the local one.
        assertEquals("00:11:22:33:44:02" + "00:AA:BB:CC:DD:02", new String(dl.native_getBZSession(), "US-ASCII"));
        // Closing the feeder ends the socket's input stream, which the connection reports as a
        // lost link.
        shadowOf(s).getInputStreamFeeder().close();
        Host.waitFor(() -> dl.native_getBluetoothStatus() == BluetoothConnection.STATUS_LOST);

        // The shadow's socket refuses to connect once it is closed, with the exception given.
        shadowOf(s).setConnectException(new IOException("unreachable"));
        s.close();
        picker = openPicker();
        ((ListView) picker.findViewById(R.id.paireddeviceslist)).performItemClick(null, 0, 0);
        returnPick(picker);
        // A connect that throws ends in the failed status, unlike the dropped link above, which
        // ended in lost.
        Host.waitFor(() -> dl.native_getBluetoothStatus() == BluetoothConnection.STATUS_FAILED);
    }

    @Test
    public void listsPairedAndFoundDevicesAndInflatesTheMenu() {
        dl = Host.start().get();
        // The bonded devices are set after start but before the picker is built, and the picker
        // lists them when it opens.
        sbt.setBondedDevices(new HashSet<>(Arrays.asList(device("03", "Paired"))));
        BluetoothDeviceSelect picker = openPicker();
        ListView paired = picker.findViewById(R.id.paireddeviceslist);
        ListView other = picker.findViewById(R.id.otherdeviceslist);
        assertEquals(1, paired.getCount());
        // Each row is the device name, a newline, then the address.
        assertEquals("Paired\n00:11:22:33:44:03", paired.getItemAtPosition(0));
        // Scanning starts discovery on the adapter and disables the scan button until discovery
        // finishes.
        picker.findViewById(R.id.devicescanbutton).performClick();
        assertTrue(bt.isDiscovering());
        assertFalse(picker.findViewById(R.id.devicescanbutton).isEnabled());
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("04", "Found"));
        picker.sendBroadcast(found);
        // The same device is broadcast twice, yet the list below holds one row for it.
        picker.sendBroadcast(found);
        picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The finished broadcast re-enables the button; the wait runs the main looper until it
        // does.
        Host.waitFor(() -> picker.findViewById(R.id.devicescanbutton).isEnabled());
        assertEquals(1, other.getCount());
        assertEquals("Found\n00:11:22:33:44:04", other.getItemAtPosition(0));

        RoboMenu menu = new RoboMenu(picker);
        // The options menu is inflated into a Robolectric menu and must contain the settings item.
        assertTrue(picker.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.menu_settings));
    }
}
