package com.garvetro.D14.inappbilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garvetro.D14.inappbilling.googleplay.Consts;

/**
 * Local store of the purchases the billing stores have reported. It keeps two tables: the history
 * of every purchase change, and the items currently owned, one row per product.
 */
public class PurchaseDatabase {
	private static final String TAG = "PurchaseDatabase";
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String PURCHASE_HISTORY_TABLE_NAME = "history";
	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";

	// History columns
	static final String HISTORY_ID_COL = "_id";
	static final String HISTORY_ORDER_ID_COL = "orderId";
	static final String HISTORY_STATE_COL = "state";
	static final String HISTORY_PRODUCT_ID_COL = "productId";
	static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
	static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

	// Owned items columns: the product id is the row key
	static final String PURCHASED_PRODUCT_ID_COL = "_id";

	private static final String[] PURCHASED_COLUMNS = { PURCHASED_PRODUCT_ID_COL };

	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Records a purchase change in the history and updates the owned items: a purchased item is
	 * owned, a canceled or refunded one is not any more.
	 */
	public void updatePurchase(String orderId, String productId, Consts.PurchaseState state,
			long purchaseTime, String developerPayload) {
		mDb.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(HISTORY_ORDER_ID_COL, orderId);
			values.put(HISTORY_PRODUCT_ID_COL, productId);
			values.put(HISTORY_STATE_COL, state.ordinal());
			values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
			values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
			mDb.insert(PURCHASE_HISTORY_TABLE_NAME, null, values);

			if (state == Consts.PurchaseState.PURCHASED) {
				ContentValues owned = new ContentValues();
				owned.put(PURCHASED_PRODUCT_ID_COL, productId);
				mDb.insertWithOnConflict(PURCHASED_ITEMS_TABLE_NAME, null, owned, SQLiteDatabase.CONFLICT_REPLACE);
			} else {
				mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?", new String[] { productId });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		if (Consts.DEBUG) {
			Log.d(TAG, "updatePurchase " + productId + " " + state);
		}
	}

	/**
	 * Returns a cursor over the owned items, one row per product with its id in "_id"; the caller
	 * closes it.
	 */
	public Cursor queryAllPurchasedItems() {
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS, null, null, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + "("
					+ HISTORY_ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ HISTORY_ORDER_ID_COL + " TEXT, "
					+ HISTORY_STATE_COL + " INTEGER, "
					+ HISTORY_PRODUCT_ID_COL + " TEXT, "
					+ HISTORY_PURCHASE_TIME_COL + " INTEGER, "
					+ HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT)");
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "("
					+ PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
