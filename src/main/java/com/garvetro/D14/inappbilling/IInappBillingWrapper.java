/*
 * Base class for store-specific billing wrappers that holds the SKU inventory, the hosting
 * activity and shared flags, and replays purchases saved in the local purchase database to native
 * code. onCreateActivity must run first: it creates the inventory and stores the activity that the
 * database and subclasses rely on. It then starts a background thread that reads the saved product
 * ids and calls NativeFunctions.onPurchaseRestored once per id. Subclasses supply the purchase
 * request, completion, restore and store-page steps.
 */
package com.garvetro.D14.inappbilling;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import com.garvetro.D14.NativeFunctions;
import com.garvetro.D14.inappbilling.googleplay.Consts;
import com.garvetro.D14.inappbilling.util.Inventory;
import com.garvetro.D14.inappbilling.util.SkuDetails;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public abstract class IInappBillingWrapper {
	
	protected Inventory mInventory;
	static final String TAG = "IInappBillingWrapper";
    protected boolean mCallbackRegistered;
    protected boolean mBillingSupported;

    /**
     * SKUs whose details have been requested but not yet received; the Amazon wrapper checks it so
     * one SKU is not requested again while it is listed.
     */
    protected Set<String> mPendingSkuRequests = new TreeSet<String>();
    
	
	public enum EPurchaseFailureReason {
		GENERIC,
		NO_CONNECTION, 
		ALREADY_ENTITLED,
	}
	
	protected Activity mActivity = null;
	
	public void onCreateActivity(Activity act) {
		// A new inventory is made on every create, so details added before a re-create are
		// dropped.
		mInventory = new Inventory();
		
		// Set before the restore pass so doInitializeOwnedItems actually reports the saved items.
		mCallbackRegistered = true;
		mActivity = act;

    	initializeOwnedItems();
	}
	
	public void onDestroyActivity() {
		Log.d(TAG, "onDestroyActivity");
		
		
	}
	
	public abstract void onPurchaseRequested(String itemToBuy, int itemType);
	public abstract void onPurchaseCompleted(Consts.PurchaseState state, String itemToBuy, String developerPayload);
	public abstract void onPurchaseRestored(Consts.PurchaseState state, String itemToBuy, String developerPayload);
	public abstract void openAppStoreAtAppPage();
	
	public void addItemToInventory(SkuDetails skuDet) {
		mInventory.addSkuDetails(skuDet);
	}
	
	public SkuDetails getItemDetails(String itemSku)
	{
		return mInventory.getSkuDetails(itemSku);
	}
	
    public void forceRestorePurchases() {
        mCallbackRegistered = true;
        initializeOwnedItems();
    }
    
    /**
     * The database read runs on a new thread, so this returns before any item is reported and the
     * native callbacks arrive on that thread.
     */
    public void initializeOwnedItems() {
        new Thread(new Runnable(){
           public void run(){
        	   doInitializeOwnedItems();
           }
        }).start();
    }
    
    // Reads the locally stored purchases and reports each one to the native side
    protected void doInitializeOwnedItems() {
        // When the flag is false, nothing is read or reported.
        if (mCallbackRegistered) {
    		PurchaseDatabase purchaseDatabase = new PurchaseDatabase( mActivity );
            Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
        	if (cursor == null) {
        		return;
        	}
            // A HashSet drops repeated rows, so each product id is reported at most once, in no
            // fixed order.
            Set<String> ownedItems = new HashSet<String>();
            try {
                // The "_id" column holds the product id; a missing column throws
                // IllegalArgumentException.
                int productIdCol = cursor.getColumnIndexOrThrow("_id");
                while (cursor.moveToNext()) {
                    String productId = cursor.getString(productIdCol);
                    ownedItems.add(productId);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    purchaseDatabase.close();
                }
            }
            
            purchaseDatabase.close();

            final String[] ownedItemsArray = new String[ownedItems.size()];
            ownedItems.toArray(ownedItemsArray);

            Log.d(TAG, "PURCHASE  _______________________ doInitializeOwnedItems " + ownedItemsArray.length);
            for ( int i=0; i<ownedItemsArray.length; ++i ) {
                Log.d(TAG, "PURCHASE  _______________________ adding a previously purchased item " + ownedItemsArray[i]);
                NativeFunctions.onPurchaseRestored(ownedItemsArray[i]);
            }
        }
    }

    public boolean isBillingSupported() {
        return mBillingSupported;
    }
}
