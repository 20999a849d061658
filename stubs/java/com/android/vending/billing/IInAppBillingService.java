/*
 * Stand-in for the Google Play Store's in-app billing service interface (version 3 of the purchase
 * API), as the app compiles it: only the calls that InappBillingWrapperGoogle makes. The service
 * is reached by binding with the action com.android.vending.billing.InAppBillingService.BIND to
 * the package com.android.vending; only an in-process service (one whose binder is a local Stub)
 * can be used through it.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	/** Returns a response code: 0 when the item type ("inapp" or "subs") can be billed. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/**
	 * Asks the details of the items listed in skusBundle under "ITEM_ID_LIST"; the answer holds
	 * "RESPONSE_CODE" and, when it is 0, "DETAILS_LIST": one JSON object per item found.
	 */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/**
	 * Asks to buy an item; the answer holds "RESPONSE_CODE" and, when it is 0, "BUY_INTENT": the
	 * PendingIntent of the purchase screen.
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/**
	 * Lists the owned items of a type: "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST",
	 * "INAPP_DATA_SIGNATURE_LIST" and "INAPP_CONTINUATION_TOKEN" (null on the last page).
	 */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	/** The service's side: a binder that is the service itself. */
	public static abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the service behind a bound binder, or null when it is none or not in process. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
