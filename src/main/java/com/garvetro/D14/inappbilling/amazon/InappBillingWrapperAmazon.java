/*
 * Amazon Appstore version of the billing wrapper. On creation it registers a DuelsAmazonObserver
 * with PurchasingManager, asks for the user id and marks billing as supported. Each purchase
 * request goes through PurchasingManager, and the returned request id is mapped to its SKU in
 * requestIds. Completed and restored purchases are written to the local purchase database, and
 * restored ones are also reported to native code. When SKU details are missing, it sends an item
 * data request and records the SKU in mPendingSkuRequests so the request is not repeated.
 */
package com.garvetro.D14.inappbilling.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.garvetro.D14.DuelsLoader;
import com.garvetro.D14.NativeFunctions;
import com.garvetro.D14.inappbilling.IInappBillingWrapper;
import com.garvetro.D14.inappbilling.PurchaseDatabase;
import com.garvetro.D14.inappbilling.googleplay.Consts;
import com.garvetro.D14.inappbilling.googleplay.InappBillingWrapperGoogle;
import com.garvetro.D14.inappbilling.util.SkuDetails;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class InappBillingWrapperAmazon extends IInappBillingWrapper {
	
	public static final String TAG = "InappBillingWrapperAmazon";
	/**
	 * Request id returned by initiatePurchaseRequest mapped to the SKU it was started for.
	 */
	public Map<String, String> requestIds;
	/**
	 * Used as the SharedPreferences file name, so each user gets a separate preferences store.
	 */
	private String mCurrentUser;

	@Override
    public void onCreateActivity(Activity act) {
		// The base setup runs first so mActivity exists before it is cast to DuelsLoader for the
		// observer; an activity of any other type throws ClassCastException.
		super.onCreateActivity(act);
        requestIds = new HashMap<String, String>();
        DuelsAmazonObserver inappObserver = new DuelsAmazonObserver((DuelsLoader)mActivity);
        PurchasingManager.registerObserver(inappObserver);
        PurchasingManager.initiateGetUserIdRequest();
        mBillingSupported = true;
    }

	@Override
    public void onDestroyActivity() {
		super.onDestroyActivity();
    }

	@Override
    public void onPurchaseRequested(String itemToBuy, int intItemType) {
    	// The int is an ItemType ordinal: 0 picks the first constant, and a value outside the enum
    	// range throws ArrayIndexOutOfBoundsException.
    	InappBillingWrapperGoogle.ItemType itemType = InappBillingWrapperGoogle.ItemType.values()[intItemType];
    	Log.d(TAG, "onPurchaseRequested " + itemType + " " + itemToBuy);
    	String requestId = null;
        // Every listed type starts the same purchase request; any other constant leaves the switch
        // without a request.
        switch (itemType) {
        case UNMANAGED:
        case MANAGED:
        	requestId = PurchasingManager.initiatePurchaseRequest(itemToBuy);
        	storeRequestId(requestId, itemToBuy);
        	break;
        case SUBSCRIPTION:
        	requestId = PurchasingManager.initiatePurchaseRequest(itemToBuy);
        	storeRequestId(requestId, itemToBuy);
        	break;
        }
    }

    @Override
    public void onPurchaseCompleted(Consts.PurchaseState state, String itemToBuy, String developerPayload)
    {
    	PurchaseDatabase db = new PurchaseDatabase(mActivity);
        // Only records the new state locally; unlike onPurchaseRestored, it does not notify native
        // code.
        db.updatePurchase("", itemToBuy, state, 0L, developerPayload);
        Log.d( "ResponseHandler", "____________________________purchaseResponse " + itemToBuy + " " + state );

        db.close();
    }
    
	private void storeRequestId(String requestId, String key) {
        requestIds.put(requestId, key);
    }
	
	private SharedPreferences getSharedPreferencesForCurrentUser() {
        return mActivity.getSharedPreferences(mCurrentUser, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }
    
    String getCurrentUser() {
    	return mCurrentUser;
    }
    
    void setCurrentUser( String currentUser )
    {
    	mCurrentUser = currentUser;
    }

	@Override
    public void forceRestorePurchases() {
    	mCallbackRegistered = true;

        DuelsAmazonObserver inappObserver = new DuelsAmazonObserver((DuelsLoader)mActivity);
        PurchasingManager.registerObserver(inappObserver);
        PurchasingManager.initiateGetUserIdRequest();
        
        mCallbackRegistered = true;
    }

    @Override
    public void onPurchaseRestored(Consts.PurchaseState state, String itemToBuy, String developerPayload) {
        // Restores are ignored until the flag is set by onCreateActivity or forceRestorePurchases.
        if (mCallbackRegistered) {
        	PurchaseDatabase db = new PurchaseDatabase(mActivity);
            db.updatePurchase("", itemToBuy, state, 0L, developerPayload);
            Log.d( "ResponseHandler", "____________________________purchaseResponse on restore " + itemToBuy + " " + state );
            db.close();
            
            NativeFunctions.onPurchaseRestored(itemToBuy);
        }
    }
    
    @Override
    public SkuDetails getItemDetails(String itemSku)
    {
    	SkuDetails itemDetails = null;

    	// A null SKU returns null and sends no request.
    	if (itemSku != null)
    	{
    		itemDetails = super.getItemDetails(itemSku);
    	
    		if (itemDetails == null) 
    		{
    			// For example, the first lookup of "x" with no details sends a request and records
    			// "x"; later lookups return null without another request until details for "x"
    			// reach the inventory.
    			if (mPendingSkuRequests.contains(itemSku) == false )
    			{
    				Set<String> skuSet = new TreeSet<String>();
    				skuSet.add(itemSku);
    				PurchasingManager.initiateItemDataRequest(skuSet);
    				mPendingSkuRequests.add(itemSku);
    			}
    		}
    		else
    		{
    			Log.d(TAG, "getItemDetails got the price");
    		}
    	}
    	
    	return itemDetails;
    }

	@Override
	public void openAppStoreAtAppPage() {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("amzn://apps/android?p=" + mActivity.getPackageName()));
		mActivity.startActivity(goToMarket);
	}
}
