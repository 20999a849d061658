/*
 * Stand-in for the Google Play Store's in-app billing service (purchase API version 3) on the
 * host. install() makes it the service that binds for the action
 * com.android.vending.billing.InAppBillingService.BIND in the package com.android.vending. It
 * prices items from the catalog file (system property duels.catalog, default
 * stubs/catalog.properties: item id = price), read on every request so a run can change it. It
 * answers unpaid: every buy is refused and nothing is owned. Only test code may set it to paid by
 * giving it a private key (signingKey): then a buy of a catalog item is accepted, signed with that
 * key, owned from then on, and the purchase screen's result is left in purchaseResult for the test
 * to deliver.
 */
package com.garvetro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class PlayStore extends IInAppBillingService.Stub {

    private static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PACKAGE = "com.android.vending";

    // The store's response codes.
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ITEM_UNAVAILABLE = 4;
    static final int DEVELOPER_ERROR = 5;
    static final int ERROR = 6;
    static final int ITEM_ALREADY_OWNED = 7;

    // Settings a run or a test may change.
    public volatile boolean billingSupported = true;
    public volatile boolean subscriptionsSupported = true;

    /** Test only: the key that signs accepted purchases; null (unpaid) refuses every buy. */
    public volatile PrivateKey signingKey;
    /** Paid mode: the purchase screen's result of the last accepted buy. */
    public volatile Intent purchaseResult;

    // Paid mode: the owned purchases, each {type, item id, purchase data, signature}.
    private final ArrayList<String[]> owned = new ArrayList<String[]>();
    private int orders;

    /** Makes a new store the one that the billing service binding reaches, and returns it. */
    public static PlayStore install() {
        PlayStore store = new PlayStore();
        Intent bind = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, PACKAGE + ".billing.InAppBillingService"), store);
        return store;
    }

    private static Properties catalog() {
        Properties prices = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("duels.catalog", "stubs/catalog.properties"))) {
            prices.load(in);
        } catch (IOException e) {
            // No catalog: no item is sold.
        }
        return prices;
    }

    private boolean supports(int apiVersion, String type) {
        return apiVersion == 3 && billingSupported
                && ("inapp".equals(type) || ("subs".equals(type) && subscriptionsSupported));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supports(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (!supports(apiVersion, type)) {
            return response(BILLING_UNAVAILABLE);
        }
        if (skus == null) {
            return response(DEVELOPER_ERROR);
        }
        Properties prices = catalog();
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skus) {
                if (prices.getProperty(sku) != null) {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", prices.getProperty(sku)).toString());
                }
            }
        } catch (JSONException e) {
            return response(ERROR);
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!supports(apiVersion, type)) {
            return response(BILLING_UNAVAILABLE);
        }
        if (catalog().getProperty(sku) == null) {
            return response(ITEM_UNAVAILABLE);
        }
        PrivateKey key = signingKey;
        if (key == null) {
            return response(ERROR);
        }
        try {
            for (String[] purchase : owned) {
                if (purchase[1].equals(sku)) {
                    return response(ITEM_ALREADY_OWNED);
                }
            }
            String data = new JSONObject().put("orderId", "host." + (++orders)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", "token." + orders).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            owned.add(new String[] {type, sku, data, signature});
            purchaseResult = new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } catch (JSONException | GeneralSecurityException e) {
            return response(ERROR);
        }
        Bundle answer = response(OK);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!supports(apiVersion, type)) {
            return response(BILLING_UNAVAILABLE);
        }
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(type)) {
                data.add(purchase[2]);
                signatures.add(purchase[3]);
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        answer.putString("INAPP_CONTINUATION_TOKEN", null);
        return answer;
    }
}
