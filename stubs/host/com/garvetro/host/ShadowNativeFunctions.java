/*
 * Stand-in for the native game library (libDuels) behind com.garvetro.D14.NativeFunctions. It
 * records every call with its arguments, in order, for a run or a test to read; answers the build
 * defines, the Facebook app id and the quit question from settings that a run can change; returns
 * the key itself as the localized string; and keeps the OBB data flushed to it, file by file.
 */
package com.garvetro.host;

import com.garvetro.D14.NativeFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeFunctions.class)
public class ShadowNativeFunctions {

    /** One call into the native library. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args).replace('[', '(').replace(']', ')');
        }
    }

    // Settings: a public build (1), market 0 (Google), no quit.
    public static volatile int publicBuildDefine = 1;
    public static volatile int marketDefine = 0;
    public static volatile String facebookAppId = "0";
    public static volatile boolean shouldQuit = false;

    private static final List<Call> calls = new ArrayList<Call>();
    private static final Map<String, byte[]> flushedFiles = new HashMap<String, byte[]>();
    private static String openFile;
    private static ByteArrayOutputStream openData;

    /** Called by HostApplication for each fresh process. */
    public static synchronized void reset() {
        publicBuildDefine = 1;
        marketDefine = 0;
        facebookAppId = "0";
        shouldQuit = false;
        calls.clear();
        flushedFiles.clear();
        openFile = null;
        openData = null;
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    /** The arguments of each call of the given name, in order. */
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call.args);
            }
        }
        return found;
    }

    /** The bytes received for a file that was opened, flushed and closed, or null. */
    public static synchronized byte[] flushedData(String fileName) {
        return flushedFiles.get(fileName);
    }

    private static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    @Implementation
    protected static int getPublicBuildDefine() {
        record("getPublicBuildDefine");
        return publicBuildDefine;
    }

    @Implementation
    protected static int getMarketDefine() {
        record("getMarketDefine");
        return marketDefine;
    }

    @Implementation
    protected static String getFacebookAppId() {
        record("getFacebookAppId");
        return facebookAppId;
    }

    @Implementation
    protected static String getLocalizedString(String key) {
        record("getLocalizedString", key);
        return key;
    }

    @Implementation
    protected static void sendKeyboardInput(String text) {
        record("sendKeyboardInput", text);
    }

    @Implementation
    protected static void onButtonEvent(int button, boolean pressed) {
        record("onButtonEvent", button, pressed);
    }

    @Implementation
    protected static void onKeyboardCanceled() {
        record("onKeyboardCanceled");
    }

    @Implementation
    protected static void onSkuRetrieved(String sku) {
        record("onSkuRetrieved", sku);
    }

    @Implementation
    protected static void onPurchaseAccepted(String sku) {
        record("onPurchaseAccepted", sku);
    }

    @Implementation
    protected static void onPurchaseUnSuccesful(int purchaseError) {
        record("onPurchaseUnSuccesful", purchaseError);
    }

    @Implementation
    protected static void onPurchaseSuccesful(String buyResultJSON) {
        record("onPurchaseSuccesful", buyResultJSON);
    }

    @Implementation
    protected static void onPurchaseRestored(String restoreResultJSON) {
        record("onPurchaseRestored", restoreResultJSON);
    }

    @Implementation
    protected static void TwitterPostSuccessfull() {
        record("TwitterPostSuccessfull");
    }

    @Implementation
    protected static void FacebookPostSuccessfull() {
        record("FacebookPostSuccessfull");
    }

    @Implementation
    protected static boolean shouldWeQuit() {
        record("shouldWeQuit");
        return shouldQuit;
    }

    @Implementation
    protected static void pauseGameThread(boolean paused) {
        record("pauseGameThread", paused);
    }

    @Implementation
    protected static synchronized boolean openObbFile(String filename) {
        record("openObbFile", filename);
        openFile = filename;
        openData = new ByteArrayOutputStream();
        return true;
    }

    @Implementation
    protected static synchronized boolean flushData(byte[] buffer, int dataSize) {
        record("flushData", dataSize);
        if (openData == null) {
            return false;
        }
        openData.write(buffer, 0, dataSize);
        return true;
    }

    @Implementation
    protected static synchronized boolean closeObbFile() {
        record("closeObbFile");
        if (openFile == null) {
            return false;
        }
        flushedFiles.put(openFile, openData.toByteArray());
        openFile = null;
        openData = null;
        return true;
    }

    /** True only when the file's whole content was flushed and closed. */
    @Implementation
    protected static synchronized boolean isObbFileAlreadyFlushed(String fileName) {
        record("isObbFileAlreadyFlushed", fileName);
        byte[] received = flushedFiles.get(fileName);
        if (received == null) {
            return false;
        }
        try {
            return Arrays.equals(received, Files.readAllBytes(new File(fileName).toPath()));
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected static void onAppToBackground() {
        record("onAppToBackground");
    }

    @Implementation
    protected static void onAppToForeground() {
        record("onAppToForeground");
    }
}
