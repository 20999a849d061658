package com.garvetro.D14.inappbilling.amazon;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.garvetro.D14.DuelsLoader;
import com.garvetro.D14.NativeFunctions;
import com.garvetro.D14.inappbilling.IInappBillingWrapper;
import com.garvetro.D14.inappbilling.googleplay.Consts;
import com.garvetro.D14.inappbilling.util.SkuDetails;

/**
 * Receives the Appstore's answers, on the main thread, and passes them to the Amazon billing
 * wrapper of the loader it was built for and to native code.
 */
public class DuelsAmazonObserver extends BasePurchasingObserver {

	public static final String TAG = "DuelsAmazonObserver";
	private final DuelsLoader mLoader;

	public DuelsAmazonObserver(DuelsLoader loader) {
		super(loader);
		mLoader = loader;
	}

	private InappBillingWrapperAmazon getWrapper() {
		return (InappBillingWrapperAmazon) mLoader.getInappBillingWrapper();
	}

	/**
	 * Makes the answered user the wrapper's current user, then asks for that user's purchases from
	 * the beginning, so every owned item is restored.
	 */
	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			getWrapper().setCurrentUser(response.getUserId());
			Log.d(TAG, "onGetUserIdResponse " + getWrapper().getCurrentUser());
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		} else {
			Log.d(TAG, "onGetUserIdResponse failed");
		}
	}

	/**
	 * Each item the store sells goes into the wrapper's inventory and is announced to native code.
	 * Unavailable items get no answer, so they stay pending and are not asked for again.
	 */
	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		switch (response.getItemDataRequestStatus()) {
		case SUCCESSFUL:
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			for (Item item : response.getItemData().values()) {
				getWrapper().addItemToInventory(new SkuDetails(item.getSku(), item.getPrice()));
				NativeFunctions.onSkuRetrieved(item.getSku());
			}
			break;
		case FAILED:
			Log.d(TAG, "onItemDataResponse failed");
			break;
		}
	}

	/**
	 * Finds the item through the request id stored when the purchase was requested; a successful
	 * purchase is recorded and sent to native code, any other answer becomes a failure reason.
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		InappBillingWrapperAmazon wrapper = getWrapper();
		String sku = wrapper.requestIds.remove(response.getRequestId());
		Log.d(TAG, "onPurchaseResponse " + sku + " " + response.getPurchaseRequestStatus());
		switch (response.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			wrapper.onPurchaseCompleted(Consts.PurchaseState.PURCHASED, sku, "");
			NativeFunctions.onPurchaseSuccesful(sku);
			break;
		case ALREADY_ENTITLED:
			NativeFunctions.onPurchaseUnSuccesful(IInappBillingWrapper.EPurchaseFailureReason.ALREADY_ENTITLED.ordinal());
			break;
		default:
			NativeFunctions.onPurchaseUnSuccesful(IInappBillingWrapper.EPurchaseFailureReason.GENERIC.ordinal());
			break;
		}
	}

	/**
	 * Every owned item on the receipts is restored through the wrapper.
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			for (Receipt receipt : response.getReceipts()) {
				getWrapper().onPurchaseRestored(Consts.PurchaseState.PURCHASED, receipt.getSku(), "");
			}
		} else {
			Log.d(TAG, "onPurchaseUpdatesResponse failed");
		}
	}
}
