/*
 * Stand-in for the purchasing SDK's receipt of an item the user owns.
 */
package com.amazon.inapp.purchasing;

public final class Receipt {
	private final String mSku;

	Receipt(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
