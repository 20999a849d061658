package com.garvetro.D14.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The item details received from the store, by item id.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    public synchronized void addSkuDetails(SkuDetails skuDetails) {
        mSkuMap.put(skuDetails.getSku(), skuDetails);
    }

    public synchronized SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
