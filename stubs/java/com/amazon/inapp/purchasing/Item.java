/*
 * Stand-in for the purchasing SDK's store data of one item: its id and its display price.
 */
package com.amazon.inapp.purchasing;

public final class Item {
	private final String mSku;
	private final String mPrice;

	Item(String sku, String price) {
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
