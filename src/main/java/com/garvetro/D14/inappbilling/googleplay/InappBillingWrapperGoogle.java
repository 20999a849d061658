package com.garvetro.D14.inappbilling.googleplay;
import com.garvetro.D14.inappbilling.IInappBillingWrapper;
// SKELETON: to be replaced
public class InappBillingWrapperGoogle extends IInappBillingWrapper {
	public enum ItemType { UNMANAGED, MANAGED, SUBSCRIPTION }
	public void onPurchaseRequested(String itemToBuy, int itemType) {}
	public void onPurchaseCompleted(Consts.PurchaseState state, String itemToBuy, String developerPayload) {}
	public void onPurchaseRestored(Consts.PurchaseState state, String itemToBuy, String developerPayload) {}
	public void openAppStoreAtAppPage() {}
}
