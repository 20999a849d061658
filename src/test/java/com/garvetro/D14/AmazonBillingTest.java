/*
 * Robolectric tests that drive the Amazon billing path through DuelsLoader's native_ entry points
 * and check the calls that ShadowNativeFunctions records. setUp supplies a one-entry catalog file
 * and an Android id, and unpaid resets the static paid switch and the catalog property afterward.
 * Spy extends DuelsAmazonObserver to count user id, item data and purchase update responses while
 * still handling them, so a test can wait for a given response.
 */
package com.garvetro.D14;

import static com.garvetro.D14.inappbilling.IInappBillingWrapper.EPurchaseFailureReason.ALREADY_ENTITLED;
import static com.garvetro.D14.inappbilling.IInappBillingWrapper.EPurchaseFailureReason.GENERIC;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.garvetro.D14.inappbilling.PurchaseDatabase;
import com.garvetro.D14.inappbilling.amazon.DuelsAmazonObserver;
import com.garvetro.D14.inappbilling.googleplay.Consts.PurchaseState;
import com.garvetro.D14.inappbilling.googleplay.InappBillingWrapperGoogle.ItemType;
import com.garvetro.host.ShadowNativeFunctions;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {
    /**
     * The int item type argument that the native_ calls take, which is 1.
     */
    static final int MANAGED = ItemType.MANAGED.ordinal();

    /** Counts store answers, then handles them. */
    static class Spy extends DuelsAmazonObserver {
        /**
         * Incremented in the observer callbacks and read by the conditions passed to Host.waitFor.
         */
        int users, items, updates;

        Spy(DuelsLoader l) {
            super(l);
            // Counting starts only once this registration is done, so responses delivered earlier
            // are not counted.
            PurchasingManager.registerObserver(this);
        }

        @Override
        public void onGetUserIdResponse(GetUserIdResponse r) {
            users++;
            // Calling super keeps the normal handling, so the wrapper still reports to native
            // code.
            super.onGetUserIdResponse(r);
        }

        @Override
        public void onItemDataResponse(ItemDataResponse r) {
            items++;
            super.onItemDataResponse(r);
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse r) {
            updates++;
            super.onPurchaseUpdatesResponse(r);
        }
    }

    @Before
    public void setUp() throws Exception {
        File f = File.createTempFile("catalog", "");
        f.deleteOnExit();
        // The "$1.50" that priceAsksOnceThenCatalog expects for "deck" comes from this file.
        Files.writeString(f.toPath(), "deck=$1.50");
        System.setProperty("duels.catalog", f.getPath());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
    }

    @After
    public void unpaid() {
        // paid is static and would otherwise carry into the next test.
        PurchasingManager.paid = false;
        System.clearProperty("duels.catalog");
    }

    static DuelsLoader start() {
        ShadowNativeFunctions.marketDefine = 1;
        return Host.start().get();
    }

    static Object last(String n) {
        List<Object[]> c = ShadowNativeFunctions.calls(n);
        // Returns the first argument of the newest recorded call. Two recorded onSkuRetrieved
        // calls give c.get(1)[0]; with none, c.get(-1) throws.
        return c.get(c.size() - 1)[0];
    }

    @Test
    public void buyIsRefused() {
        start().native_requestPurchaseItem("deck", MANAGED);
        Host.waitFor(() -> Host.count("onPurchaseUnSuccesful") == 1);
        // With paid left false, a purchase must fail with GENERIC.
        assertEquals(GENERIC.ordinal(), last("onPurchaseUnSuccesful"));
    }

    @Test
    public void priceAsksOnceThenCatalog() {
        DuelsLoader l = start();
        Spy s = new Spy(l);
        assertEquals("UI_LOADING", l.native_getItemPrice("deck"));
        // A second lookup before the answer arrives must still report loading.
        assertEquals("UI_LOADING", l.native_getItemPrice("deck"));
        Host.waitFor(() -> Host.count("onSkuRetrieved") == 1);
        assertEquals("deck", last("onSkuRetrieved"));
        assertEquals("$1.50", l.native_getItemPrice("deck"));
        assertEquals("UI_LOADING", l.native_getItemPrice("nope"));
        Host.waitFor(() -> s.items == 2);
        // The unknown id keeps reporting loading, and after a waitFor whose condition holds at
        // once there must still be only 2 item responses and no onSkuRetrieved for "nope".
        assertEquals("UI_LOADING", l.native_getItemPrice("nope"));
        Host.waitFor(() -> true);
        assertEquals(2, s.items);
        assertEquals(1, Host.count("onSkuRetrieved"));
    }

    @Test
    public void restoreAsksAgainAndDbReachesNative() {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        // A row recorded before the loader starts, with an empty order id and time 0.
        db.updatePurchase("", "deck", PurchaseState.PURCHASED, 0L, "");
        db.close();
        DuelsLoader l = start();
        // The stored row reaches native code at startup without any store call.
        Host.waitFor(() -> Host.count("onPurchaseRestored") == 1);
        assertEquals("deck", last("onPurchaseRestored"));
        l.native_forceRestorePurchases();
        Spy s = new Spy(l);
        // The forced restore must bring exactly one user id response and one purchase update
        // response after the Spy registered.
        Host.waitFor(() -> s.updates == 1);
        assertEquals(1, s.users);
    }

    @Test
    public void storePageOpens() {
        DuelsLoader l = start();
        l.native_openAppStoreAtAppPage();
        Intent i = shadowOf(l).getNextStartedActivity();
        // Opens the Amazon store page of the app's package.
        assertEquals("amzn://apps/android?p=com.garvetro.D14", i.getDataString());
    }

    @Test
    public void paidBuyKeptEntitledRestored() {
        PurchasingManager.paid = true;
        DuelsLoader l = start();
        l.native_requestPurchaseItem("deck", MANAGED);
        Host.waitFor(() -> Host.count("onPurchaseSuccesful") == 1);
        // On the Amazon path native code receives the item id.
        assertEquals("deck", last("onPurchaseSuccesful"));
        assertEquals(1, new PurchaseDatabase(l).queryAllPurchasedItems().getCount());
        l.native_requestPurchaseItem("deck", MANAGED);
        Host.waitFor(() -> Host.count("onPurchaseUnSuccesful") == 1);
        // Buying the same item again must fail as ALREADY_ENTITLED; it is the first failure in
        // this test.
        assertEquals(ALREADY_ENTITLED.ordinal(), last("onPurchaseUnSuccesful"));
        l.native_forceRestorePurchases();
        Spy s = new Spy(l);
        Host.waitFor(() -> s.updates == 1);
        // The restore reports the item that was bought earlier in this test.
        assertEquals("deck", last("onPurchaseRestored"));
    }
}
