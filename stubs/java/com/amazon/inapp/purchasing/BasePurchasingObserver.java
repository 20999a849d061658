package com.amazon.inapp.purchasing;
import android.content.Context;
// SKELETON: to be replaced
public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {}
}
