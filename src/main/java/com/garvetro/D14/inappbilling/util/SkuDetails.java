package com.garvetro.D14.inappbilling.util;

/**
 * The store's details of one item: its id and its price, formatted for display.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
