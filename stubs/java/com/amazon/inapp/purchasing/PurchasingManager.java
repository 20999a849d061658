/*
 * Stand-in for the Amazon Appstore purchasing SDK (version 1) and the Appstore behind it. Each
 * request returns a request id at once; its answer goes later, on the main thread, to the observer
 * registered at that time. The user is the device's (named from its ANDROID_ID). Item data comes
 * from the store catalog file (system property duels.catalog, default stubs/catalog.properties,
 * lines item id = price, read on every request), shared with the Play Store stand-in; items
 * missing from it are unavailable and cannot be bought.
 * Purchases are refused unless a test sets paid; a paid purchase is kept, per user, as an owned
 * item, which purchase updates report and which cannot be bought again.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class PurchasingManager {
	/** Set by tests only: true makes the store take payment; by default every purchase is refused. */
	public static volatile boolean paid = false;

	/** The store's record of the items each user owns. */
	private static final String OWNED_ITEMS = "amazon_appstore_owned_items";

	private static volatile BasePurchasingObserver sObserver;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver observer) {
		sObserver = observer;
	}

	public static String initiateGetUserIdRequest() {
		return answer(new Answer() {
			void run(BasePurchasingObserver observer, String requestId) {
				String userId = userId(observer.mContext);
				observer.onGetUserIdResponse(new GetUserIdResponse(userId == null
						? GetUserIdResponse.GetUserIdRequestStatus.FAILED
						: GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
			}
		});
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final Set<String> asked = new TreeSet<String>(skus);
		return answer(new Answer() {
			void run(BasePurchasingObserver observer, String requestId) {
				Properties catalog = readCatalog();
				Map<String, Item> itemData = new HashMap<String, Item>();
				for (String sku : asked) {
					String price = catalog.getProperty(sku);
					if (price != null) {
						itemData.put(sku, new Item(sku, price));
					}
				}
				ItemDataResponse.ItemDataRequestStatus status = itemData.size() == asked.size()
						? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
						: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
				observer.onItemDataResponse(new ItemDataResponse(status, itemData));
			}
		});
	}

	public static String initiatePurchaseRequest(final String sku) {
		return answer(new Answer() {
			void run(BasePurchasingObserver observer, String requestId) {
				String userId = userId(observer.mContext);
				Set<String> owned = userId == null ? null : ownedItems(observer.mContext, userId);
				PurchaseResponse.PurchaseRequestStatus status;
				if (owned == null) {
					status = PurchaseResponse.PurchaseRequestStatus.FAILED;
				} else if (readCatalog().getProperty(sku) == null) {
					status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
				} else if (owned.contains(sku)) {
					status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
				} else if (!paid) {
					status = PurchaseResponse.PurchaseRequestStatus.FAILED;
				} else {
					owned.add(sku);
					owners(observer.mContext).edit().putStringSet(userId, owned).commit();
					status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
				}
				observer.onPurchaseResponse(new PurchaseResponse(requestId, status));
			}
		});
	}

	/** The stand-in always reports the whole history, so the offset is always the beginning. */
	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		return answer(new Answer() {
			void run(BasePurchasingObserver observer, String requestId) {
				String userId = userId(observer.mContext);
				Set<Receipt> receipts = new HashSet<Receipt>();
				if (userId != null) {
					for (String sku : ownedItems(observer.mContext, userId)) {
						receipts.add(new Receipt(sku));
					}
				}
				observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(userId == null
						? PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED
						: PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts));
			}
		});
	}

	/** One answer, given on the main thread to the observer registered by then, if any. */
	private abstract static class Answer {
		abstract void run(BasePurchasingObserver observer, String requestId);
	}

	private static String answer(final Answer answer) {
		final String requestId = UUID.randomUUID().toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BasePurchasingObserver observer = sObserver;
				if (observer != null) {
					answer.run(observer, requestId);
				}
			}
		});
		return requestId;
	}

	/** The device's store user, or null when the device has no ANDROID_ID. */
	private static String userId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? null : "user-" + androidId;
	}

	private static SharedPreferences owners(Context context) {
		return context.getSharedPreferences(OWNED_ITEMS, Context.MODE_PRIVATE);
	}

	private static Set<String> ownedItems(Context context, String userId) {
		return new TreeSet<String>(owners(context).getStringSet(userId, new TreeSet<String>()));
	}

	/** The catalog as it is now; when it cannot be read, no item is sold. */
	private static Properties readCatalog() {
		Properties catalog = new Properties();
		try {
			InputStream in = new FileInputStream(System.getProperty("duels.catalog", "stubs/catalog.properties"));
			try {
				catalog.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			catalog.clear();
		}
		return catalog;
	}
}
