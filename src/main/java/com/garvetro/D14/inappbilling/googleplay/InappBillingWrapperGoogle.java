/*
 * Connects the native game to the Play Store's version-3 purchase service. onCreateActivity binds
 * the service, and mServiceConn probes inapp and subscription support before it publishes
 * mService; each later store call copies mService into a local and gives up when it is null. A
 * purchase runs in two halves: launchPurchase opens the store's screen on the UI thread, and
 * onPurchaseScreenResult later fills the three m-Purchase fields from the verified JSON, lets
 * onPurchaseCompleted read them, and then clears them. Restores and price lookups each run on a
 * new thread and report to NativeFunctions, with mPendingSkuRequests keeping at most one lookup
 * per item in flight.
 */
package com.garvetro.D14.inappbilling.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.garvetro.D14.DuelsLoader;
import com.garvetro.D14.NativeFunctions;
import com.garvetro.D14.inappbilling.IInappBillingWrapper;
import com.garvetro.D14.inappbilling.PurchaseDatabase;
import com.garvetro.D14.inappbilling.util.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Billing through the Google Play Store's purchase API (version 3). The store's service is bound
 * when the activity is created; purchases run the store's purchase screen, whose result comes back
 * through DuelsLoader.onActivityResult with REQUEST_PURCHASE and is checked with Security before it
 * is recorded.
 */
public class InappBillingWrapperGoogle extends IInappBillingWrapper {

	public static final String TAG = "InappBillingWrapperGoogle";

	/**
	 * Native item types, by ordinal; InappBillingWrapperAmazon indexes this enum too.
	 */
	public enum ItemType { UNMANAGED, MANAGED, SUBSCRIPTION }

	/**
	 * The request code of the store's purchase screen; DuelsLoader.onActivityResult passes its
	 * result to onPurchaseScreenResult.
	 */
	public static final int REQUEST_PURCHASE = 10001;

	static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

	/**
	 * Set once the service is connected, and read by the worker threads that ask it for details
	 * and owned items.
	 */
	private volatile IInAppBillingService mService;
	/**
	 * Written on the main thread when the service connects and read by the restore thread. It can
	 * be true only when mBillingSupported is true.
	 */
	private volatile boolean mSubscriptionsSupported;
	/**
	 * True only while a bindService call has succeeded and has not been undone, so unbindService
	 * is never called without a binding.
	 */
	private boolean mServiceBound;

	// The purchase being recorded by onPurchaseCompleted, from the purchase screen's result.
	private String mPurchaseOrderId = "";
	private long mPurchaseTime;
	/**
	 * Non-null only inside onPurchaseScreenResult; at any other time onPurchaseCompleted sends
	 * native code the item id instead of the purchase JSON.
	 */
	private String mPurchaseData;

	/**
	 * Android calls both callbacks on the main thread.
	 */
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
			// No usable interface: mService stays null, so every later purchase fails as
			// NO_CONNECTION.
			if (service == null) {
				Log.d(TAG, "No billing service bound");
				showDialog(DuelsLoader.DIALOG_CANNOT_CONNECT_ID);
				return;
			}
			try {
				String packageName = mActivity.getPackageName();
				mBillingSupported = service.isBillingSupported(Consts.BILLING_API_VERSION, packageName,
						Consts.ITEM_TYPE_INAPP) == Consts.BILLING_RESPONSE_RESULT_OK;
				// The && skips the subscription probe when inapp billing is unsupported, which
				// leaves subscriptions unsupported too.
				mSubscriptionsSupported = mBillingSupported && service.isBillingSupported(Consts.BILLING_API_VERSION,
						packageName, Consts.ITEM_TYPE_SUBSCRIPTION) == Consts.BILLING_RESPONSE_RESULT_OK;
				// Assigned after both flags so that a thread that sees the volatile mService also
				// sees the flags set for it.
				mService = service;
			} catch (RemoteException e) {
				Log.w(TAG, "Billing service failed: " + e);
				showDialog(DuelsLoader.DIALOG_CANNOT_CONNECT_ID);
				return;
			}
			Log.d(TAG, "Billing supported " + mBillingSupported + ", subscriptions " + mSubscriptionsSupported);
			if (!mBillingSupported) {
				showDialog(DuelsLoader.DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mSubscriptionsSupported is not reset here, but restoreFromStore returns first on a
			// null service, so the stale flag goes unused.
			mService = null;
			mBillingSupported = false;
		}
	};

	@Override
	public void onCreateActivity(Activity act) {
		super.onCreateActivity(act);
		Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION);
		// The package makes the intent explicit; Android 5 and later reject bindService with an
		// implicit intent.
		serviceIntent.setPackage(BILLING_SERVICE_PACKAGE);
		mServiceBound = mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		if (!mServiceBound) {
			showDialog(DuelsLoader.DIALOG_CANNOT_CONNECT_ID);
		}
	}

	@Override
	public void onDestroyActivity() {
		super.onDestroyActivity();
		// DuelsLoader may call this twice (killApplication, then onDestroy); only the first unbinds.
		if (mServiceBound) {
			mServiceBound = false;
			mActivity.unbindService(mServiceConn);
		}
		// Cleared even when the bind had failed, so threads still running see no service.
		mService = null;
	}

	/**
	 * Posted to the UI thread so it can be called from the service callbacks and from worker
	 * threads alike.
	 */
	private void showDialog(final int id) {
		mActivity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				mActivity.showDialog(id);
			}
		});
	}

	private static void purchaseFailed(EPurchaseFailureReason reason) {
		Log.d(TAG, "Purchase failed: " + reason);
		// Native code receives only the ordinal, so the order of EPurchaseFailureReason's
		// constants is part of that contract.
		NativeFunctions.onPurchaseUnSuccesful(reason.ordinal());
	}

	/**
	 * Asks the store to buy the item, on the UI thread, and runs its purchase screen when the store
	 * accepts; every refusal reaches native code as onPurchaseUnSuccesful.
	 */
	@Override
	public void onPurchaseRequested(final String itemToBuy, int intItemType) {
		// Converted on the caller's thread; an ordinal outside 0..2 throws here before anything is
		// posted.
		final ItemType itemType = ItemType.values()[intItemType];
		Log.d(TAG, "onPurchaseRequested " + itemType + " " + itemToBuy);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				launchPurchase(itemToBuy, itemType);
			}
		});
	}

	/**
	 * Runs on the UI thread because it starts the store's screen through the activity.
	 */
	private void launchPurchase(String itemToBuy, ItemType itemType) {
		IInAppBillingService service = mService;
		if (service == null) {
			showDialog(DuelsLoader.DIALOG_CANNOT_CONNECT_ID);
			purchaseFailed(EPurchaseFailureReason.NO_CONNECTION);
			return;
		}
		if (!mBillingSupported) {
			showDialog(DuelsLoader.DIALOG_BILLING_NOT_SUPPORTED_ID);
			purchaseFailed(EPurchaseFailureReason.GENERIC);
			return;
		}
		// MANAGED and UNMANAGED both map to "inapp". Only SUBSCRIPTION maps to "subs", and only
		// when the service said it supports subscriptions.
		String type = Consts.ITEM_TYPE_INAPP;
		if (itemType == ItemType.SUBSCRIPTION) {
			if (!mSubscriptionsSupported) {
				showDialog(DuelsLoader.DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
				purchaseFailed(EPurchaseFailureReason.GENERIC);
				return;
			}
			type = Consts.ITEM_TYPE_SUBSCRIPTION;
		}
		try {
			Bundle buyIntentBundle = service.getBuyIntent(Consts.BILLING_API_VERSION, mActivity.getPackageName(),
					itemToBuy, type, "");
			int response = buyIntentBundle.getInt(Consts.RESPONSE_CODE);
			if (response == Consts.BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(Consts.BUY_INTENT);
				// The screen's result comes back to the activity with REQUEST_PURCHASE and from
				// there reaches onPurchaseScreenResult.
				mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(),
						0, 0, 0);
			} else if (response == Consts.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				// Code 7 tells native code ALREADY_ENTITLED rather than a generic failure.
				purchaseFailed(EPurchaseFailureReason.ALREADY_ENTITLED);
			} else {
				Log.d(TAG, "getBuyIntent refused: " + response);
				purchaseFailed(EPurchaseFailureReason.GENERIC);
			}
		} catch (RemoteException e) {
			Log.w(TAG, "getBuyIntent failed: " + e);
			// A failed service call counts as a lost connection, the same as a null mService.
			purchaseFailed(EPurchaseFailureReason.NO_CONNECTION);
		} catch (IntentSender.SendIntentException e) {
			Log.w(TAG, "Purchase screen failed: " + e);
			purchaseFailed(EPurchaseFailureReason.GENERIC);
		}
	}

	/**
	 * The purchase screen's result, from DuelsLoader.onActivityResult. Only purchase data whose
	 * signature Security verifies is recorded, through onPurchaseCompleted.
	 */
	public void onPurchaseScreenResult(int resultCode, Intent data) {
		if (data == null) {
			purchaseFailed(EPurchaseFailureReason.GENERIC);
			return;
		}
		// Defaults to OK when the extra is absent, so resultCode alone decides. For example,
		// RESULT_CANCELED with no extra gives response 0 and a GENERIC failure.
		int response = data.getIntExtra(Consts.RESPONSE_CODE, Consts.BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != Consts.BILLING_RESPONSE_RESULT_OK) {
			Log.d(TAG, "Purchase screen result " + resultCode + ", response " + response);
			purchaseFailed(response == Consts.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
					? EPurchaseFailureReason.ALREADY_ENTITLED : EPurchaseFailureReason.GENERIC);
			return;
		}
		String purchaseData = data.getStringExtra(Consts.INAPP_PURCHASE_DATA);
		// The signature is checked before any parsing, so unverified data is never recorded or
		// reported.
		if (!Security.verifyPurchase(purchaseData, data.getStringExtra(Consts.INAPP_DATA_SIGNATURE))) {
			purchaseFailed(EPurchaseFailureReason.GENERIC);
			return;
		}
		try {
			JSONObject purchase = new JSONObject(purchaseData);
			// onPurchaseCompleted's parameters carry no order id, time or raw data, so these are
			// passed to it through fields set just before the call.
			mPurchaseOrderId = purchase.optString("orderId");
			mPurchaseTime = purchase.optLong("purchaseTime");
			mPurchaseData = purchaseData;
			// A missing purchaseState reads as 0, which is PURCHASED; an out-of-range value
			// becomes CANCELED.
			onPurchaseCompleted(Consts.PurchaseState.valueOf(purchase.optInt("purchaseState")),
					purchase.getString("productId"), purchase.optString("developerPayload"));
		} catch (JSONException e) {
			Log.w(TAG, "Bad purchase data: " + e);
			purchaseFailed(EPurchaseFailureReason.GENERIC);
		} finally {
			// Cleared on every exit, so a later onPurchaseCompleted call from elsewhere records an
			// empty order id and time 0 and sends the item id.
			mPurchaseOrderId = "";
			mPurchaseTime = 0L;
			mPurchaseData = null;
		}
	}

	/**
	 * Records the purchase that the purchase screen's result gave and tells native code: a bought
	 * item through onPurchaseSuccesful with the purchase data, any other state as a failure.
	 */
	@Override
	public void onPurchaseCompleted(Consts.PurchaseState state, String itemToBuy, String developerPayload) {
		// Each call opens its own PurchaseDatabase and closes it right after the single update.
		PurchaseDatabase db = new PurchaseDatabase(mActivity);
		db.updatePurchase(mPurchaseOrderId, itemToBuy, state, mPurchaseTime, developerPayload);
		db.close();
		Log.d(TAG, "onPurchaseCompleted " + itemToBuy + " " + state);
		if (state == Consts.PurchaseState.PURCHASED) {
			// On this path native code receives the whole signed purchase JSON, not just the item
			// id.
			NativeFunctions.onPurchaseSuccesful(mPurchaseData != null ? mPurchaseData : itemToBuy);
		} else {
			// A canceled or refunded state is still recorded before it is reported as a GENERIC
			// failure.
			purchaseFailed(EPurchaseFailureReason.GENERIC);
		}
	}

	@Override
	public void onPurchaseRestored(Consts.PurchaseState state, String itemToBuy, String developerPayload) {
		// Nothing is recorded or reported until the native callback is registered.
		if (mCallbackRegistered) {
			PurchaseDatabase db = new PurchaseDatabase(mActivity);
			db.updatePurchase("", itemToBuy, state, 0L, developerPayload);
			db.close();
			Log.d(TAG, "onPurchaseRestored " + itemToBuy + " " + state);
			if (state == Consts.PurchaseState.PURCHASED) {
				// Only PURCHASED entries reach native code; other states only update the database.
				NativeFunctions.onPurchaseRestored(itemToBuy);
			}
		}
	}

	/**
	 * Replays the database, then asks the store for the owned items on a worker thread; each one
	 * with a verified signature goes through onPurchaseRestored.
	 */
	@Override
	public void forceRestorePurchases() {
		super.forceRestorePurchases();
		new Thread(new Runnable() {
			public void run() {
				restoreFromStore(Consts.ITEM_TYPE_INAPP);
				// Subscriptions are listed only when the probe at connection time accepted them.
				if (mSubscriptionsSupported) {
					restoreFromStore(Consts.ITEM_TYPE_SUBSCRIPTION);
				}
			}
		}).start();
	}

	private void restoreFromStore(String type) {
		IInAppBillingService service = mService;
		if (service == null) {
			return;
		}
		// A null token asks for the first page.
		String continuationToken = null;
		try {
			do {
				Bundle owned = service.getPurchases(Consts.BILLING_API_VERSION, mActivity.getPackageName(), type,
						continuationToken);
				// A refusal ends this item type silently; native code hears nothing.
				if (owned.getInt(Consts.RESPONSE_CODE) != Consts.BILLING_RESPONSE_RESULT_OK) {
					Log.d(TAG, "getPurchases refused: " + owned.getInt(Consts.RESPONSE_CODE));
					return;
				}
				ArrayList<String> dataList = owned.getStringArrayList(Consts.INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = owned.getStringArrayList(Consts.INAPP_DATA_SIGNATURE_LIST);
				// Data and signature entries pair by index; the null checks end the page when
				// either list is missing.
				for (int i = 0; dataList != null && signatureList != null && i < dataList.size(); ++i) {
					if (Security.verifyPurchase(dataList.get(i), signatureList.get(i))) {
						// A parse failure leaves the loop entirely, so later entries and pages of
						// this type are not restored.
						JSONObject purchase = new JSONObject(dataList.get(i));
						onPurchaseRestored(Consts.PurchaseState.valueOf(purchase.optInt("purchaseState")),
								purchase.getString("productId"), purchase.optString("developerPayload"));
					}
				}
				// Pages are fetched until the store returns no continuation token.
				continuationToken = owned.getString(Consts.INAPP_CONTINUATION_TOKEN);
			} while (continuationToken != null);
		} catch (RemoteException e) {
			Log.w(TAG, "getPurchases failed: " + e);
		} catch (JSONException e) {
			Log.w(TAG, "Bad purchase data: " + e);
		}
	}

	/**
	 * Returns null while details are unknown; the first such call asks the store on a worker thread
	 * (getSkuDetails blocks), and native code hears onSkuRetrieved when the details arrive.
	 */
	@Override
	public SkuDetails getItemDetails(final String itemSku) {
		SkuDetails itemDetails = null;

		if (itemSku != null) {
			// The parent looks up details that have already been received.
			itemDetails = super.getItemDetails(itemSku);
			if (itemDetails == null) {
				// The check and the add share one lock so that two callers cannot both start a
				// request. A second call for "deck" while its request is running returns null
				// without starting a new thread.
				synchronized (mPendingSkuRequests) {
					if (mPendingSkuRequests.contains(itemSku)) {
						return null;
					}
					mPendingSkuRequests.add(itemSku);
				}
				new Thread(new Runnable() {
					public void run() {
						requestItemDetails(itemSku);
					}
				}).start();
			}
		}

		return itemDetails;
	}

	private void requestItemDetails(String itemSku) {
		IInAppBillingService service = mService;
		try {
			if (service != null) {
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(itemSku);
				Bundle query = new Bundle();
				query.putStringArrayList(Consts.ITEM_ID_LIST, skuList);
				Bundle details = service.getSkuDetails(Consts.BILLING_API_VERSION, mActivity.getPackageName(),
						Consts.ITEM_TYPE_INAPP, query);
				ArrayList<String> detailsList = details.getStringArrayList(Consts.DETAILS_LIST);
				// Both an OK code and a list are needed; otherwise nothing is reported, and the
				// finally block lets the item be asked for again.
				if (details.getInt(Consts.RESPONSE_CODE) == Consts.BILLING_RESPONSE_RESULT_OK && detailsList != null) {
					for (String json : detailsList) {
						JSONObject item = new JSONObject(json);
						// The item is stored before native code is told, so a getItemDetails call
						// made in answer to onSkuRetrieved finds it.
						addItemToInventory(new SkuDetails(item.getString("productId"), item.getString("price")));
						NativeFunctions.onSkuRetrieved(item.getString("productId"));
					}
				}
			}
		} catch (RemoteException e) {
			Log.w(TAG, "getSkuDetails failed: " + e);
		} catch (JSONException e) {
			Log.w(TAG, "Bad item details: " + e);
		} finally {
			// A request that brought nothing may be asked again.
			synchronized (mPendingSkuRequests) {
				mPendingSkuRequests.remove(itemSku);
			}
		}
	}

	@Override
	public void openAppStoreAtAppPage() {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
		// Throws ActivityNotFoundException if no installed app handles market: links.
		mActivity.startActivity(goToMarket);
	}
}
