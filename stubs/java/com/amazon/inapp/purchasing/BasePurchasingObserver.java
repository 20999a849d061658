/*
 * Stand-in for the observer base class of the Amazon Appstore purchasing SDK (version 1): the app
 * extends it and registers it with PurchasingManager, which hands every answer to it on the main
 * thread. Each answer does nothing unless overridden.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	final Context mContext;

	public BasePurchasingObserver(Context context) {
		mContext = context;
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}
}
