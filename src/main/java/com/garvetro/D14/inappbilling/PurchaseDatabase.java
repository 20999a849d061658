package com.garvetro.D14.inappbilling;
import android.content.Context;
import android.database.Cursor;
import com.garvetro.D14.inappbilling.googleplay.Consts;
// SKELETON: to be replaced
public class PurchaseDatabase {
	public PurchaseDatabase(Context context) {}
	public void updatePurchase(String orderId, String productId, Consts.PurchaseState state, long purchaseTime, String developerPayload) {}
	public Cursor queryAllPurchasedItems() { return null; }
	public void close() {}
}
