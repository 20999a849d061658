/*
 * Tests in-app buying against a fake Play store that is installed per test through
 * PlayStore.install and can be set for billing support, subscription support and a signing key.
 * Each test starts the activity with Host.start, calls the native purchase entry points, and reads
 * back the native callbacks recorded by ShadowNativeFunctions, whose first argument is an item id,
 * purchase data or a failure code. Purchase data is accepted only when its signature verifies
 * against the public key given to Security, so tests needing a verified purchase make an RSA pair,
 * give the private half to the store and the Base64-encoded public half to Security. Stored
 * purchases come back through onPurchaseRestored when the activity starts.
 */
package com.garvetro.D14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.garvetro.D14.inappbilling.PurchaseDatabase;
import com.garvetro.D14.inappbilling.googleplay.Consts.PurchaseState;
import com.garvetro.D14.inappbilling.googleplay.Security;
import com.garvetro.host.PlayStore;
import com.garvetro.host.ShadowNativeFunctions;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    /**
     * MANAGED and SUBS are item types passed when buying; GENERIC, NO_CONNECTION and ALREADY are
     * failure codes expected as the first argument of onPurchaseUnSuccesful.
     */
    static final int MANAGED = 1, SUBS = 2, GENERIC = 0, NO_CONNECTION = 1, ALREADY = 2;
    /**
     * Intent extra that carries the signed purchase data in a purchase result.
     */
    static final String DATA = "INAPP_PURCHASE_DATA";

    /**
     * Returns the shown AlertDialog whose title equals the given string resource, or null when
     * there is none.
     */
    static AlertDialog dialog(DuelsLoader l, int title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && l.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * First argument of the latest recorded call; with no call recorded, get(-1) throws.
     */
    static Object last(String call) {
        List<Object[]> c = ShadowNativeFunctions.calls(call);
        return c.get(c.size() - 1)[0];
    }

    /** A key pair for a store set to paid in a test. */
    static KeyPair keyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    @Test
    public void buyIsRefusedOrCannotConnect() {
        DuelsLoader l = Host.start().get();
        // With no store installed, start shows the cannot-connect dialog and a buy fails with
        // NO_CONNECTION.
        assertNotNull(dialog(l, R.string.cannot_connect_title));
        l.native_requestPurchaseItem("premium_deck", MANAGED);
        assertEquals(NO_CONNECTION, last("onPurchaseUnSuccesful"));
        PlayStore.install();
        // A fresh activity is started to pick up the installed store; its buy fails with GENERIC,
        // making two failures in all.
        l = Host.start().get();
        l.native_requestPurchaseItem("premium_deck", MANAGED);
        assertEquals(GENERIC, last("onPurchaseUnSuccesful"));
        assertEquals(2, Host.count("onPurchaseUnSuccesful"));
    }

    @Test
    public void ownedItemsAreRestoredAtStartAndOnDemand() throws Exception {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        db.updatePurchase("1", "premium_deck", PurchaseState.PURCHASED, 1, "");
        db.updatePurchase("2", "all_decks", PurchaseState.PURCHASED, 2, "");
        // The same order id is refunded at a later time, so all_decks ends refunded and must not
        // be restored, while premium_deck is.
        db.updatePurchase("2", "all_decks", PurchaseState.REFUNDED, 3, "");
        db.close();
        KeyPair k = keyPair();
        PlayStore store = PlayStore.install();
        store.signingKey = k.getPrivate();
        DuelsLoader l = Host.start().get();
        Host.waitFor(() -> Host.count("onPurchaseRestored") == 1);
        assertEquals("premium_deck", last("onPurchaseRestored"));
        // A buy whose purchase screen never returned: the store owns it, the database does not.
        l.native_requestPurchaseItem("booster_pack", MANAGED);
        // The public key that matches the store's signing key is set before the forced restore,
        // which is expected to report booster_pack from the store.
        Security.setPublicKey(Base64.encodeToString(k.getPublic().getEncoded(), Base64.DEFAULT));
        l.native_forceRestorePurchases();
        // The count is only a lower bound, and the assertion below checks membership, printing the
        // list when it fails.
        Host.waitFor(() -> Host.count("onPurchaseRestored") >= 3);
        List<Object> restored = new ArrayList<Object>();
        for (Object[] a : ShadowNativeFunctions.calls("onPurchaseRestored")) {
            restored.add(a[0]);
        }
        assertTrue(restored.toString(), restored.contains("booster_pack") && !restored.contains("all_decks"));
    }

    @Test
    public void priceLoadsThenComesFromTheCatalog() throws Exception {
        File catalog = File.createTempFile("catalog", ".properties");
        // The price catalog is read from the file named by the duels.catalog system property,
        // cleared in finally so that later tests do not see it.
        Files.writeString(catalog.toPath(), "gem=$1.23\n");
        System.setProperty("duels.catalog", catalog.getPath());
        try {
            PlayStore.install();
            DuelsLoader l = Host.start().get();
            // Before the store answers, the price is the UI_LOADING key; after onSkuRetrieved it
            // is the catalog price.
            assertEquals("UI_LOADING", l.native_getItemPrice("gem"));
            Host.waitFor(() -> Host.count("onSkuRetrieved") == 1);
            assertEquals("gem", last("onSkuRetrieved"));
            assertEquals("$1.23", l.native_getItemPrice("gem"));
        } finally {
            System.clearProperty("duels.catalog");
        }
    }

    @Test
    public void storePageOpensTheMarket() {
        PlayStore.install();
        DuelsLoader l = Host.start().get();
        l.native_openAppStoreAtAppPage();
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The app page is opened as a market details link for the app's package.
        assertEquals("market://details?id=com.garvetro.D14", i.getDataString());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void unsupportedBillingAndSubscriptionsShowDialogs() {
        PlayStore store = PlayStore.install();
        // With subscriptions off, a SUBS buy shows the subscriptions-not-supported dialog.
        store.subscriptionsSupported = false;
        DuelsLoader l = Host.start().get();
        l.native_requestPurchaseItem("premium_deck", SUBS);
        assertNotNull(dialog(l, R.string.subscriptions_not_supported_title));
        // The store is changed before a second start, which then shows the billing dialog; its
        // negative button opens the help page.
        store.billingSupported = false;
        l = Host.start().get();
        dialog(l, R.string.billing_not_supported_title).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An effectively final copy for the lambda, since l is reassigned and cannot be captured.
        DuelsLoader started = l;
        // The help activity is started on a later looper pass, and peeking waits for it without
        // consuming it.
        Host.waitFor(() -> shadowOf(started).peekNextStartedActivity() != null);
        Intent help = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString(), help.getDataString().endsWith("hl=fr_ca"));
    }

    @Test
    public void onlyAGoodSignatureIsStoredAndReported() throws Exception {
        KeyPair k = keyPair();
        PlayStore store = PlayStore.install();
        store.signingKey = k.getPrivate();
        DuelsLoader l = Host.start().get();
        Security.setPublicKey(Base64.encodeToString(k.getPublic().getEncoded(), Base64.DEFAULT));
        l.native_requestPurchaseItem("premium_deck", MANAGED);
        // The purchase screen's request code is reused to fake the results it returns.
        int code = shadowOf(l).getLastIntentSenderRequest().requestCode;
        Intent good = store.purchaseResult;
        String data = good.getStringExtra(DATA);
        shadowOf(l).callOnActivityResult(code, Activity.RESULT_OK,
                new Intent(good).putExtra(DATA, data.replace("premium", "all")));
        assertEquals(GENERIC, last("onPurchaseUnSuccesful"));
        // DuelsLoader.PUB_K does not match the test key, so even the untouched result fails,
        // making two failures.
        Security.setPublicKey(DuelsLoader.PUB_K);
        shadowOf(l).callOnActivityResult(code, Activity.RESULT_OK, good);
        assertEquals(2, Host.count("onPurchaseUnSuccesful"));
        Security.setPublicKey(Base64.encodeToString(k.getPublic().getEncoded(), Base64.DEFAULT));
        // With the matching key, the same result succeeds and reports the full purchase data
        // string.
        shadowOf(l).callOnActivityResult(code, Activity.RESULT_OK, good);
        assertEquals(data, last("onPurchaseSuccesful"));
        l.native_requestPurchaseItem("premium_deck", MANAGED);
        // The purchase is now stored, so buying it again fails with ALREADY.
        assertEquals(ALREADY, last("onPurchaseUnSuccesful"));
        // A new start restores the stored purchase once.
        Host.start();
        Host.waitFor(() -> Host.count("onPurchaseRestored") == 1);
        assertEquals("premium_deck", last("onPurchaseRestored"));
    }
}
