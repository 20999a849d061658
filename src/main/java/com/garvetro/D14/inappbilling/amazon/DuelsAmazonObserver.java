package com.garvetro.D14.inappbilling.amazon;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.garvetro.D14.DuelsLoader;
// SKELETON: to be replaced
public class DuelsAmazonObserver extends BasePurchasingObserver {
	public DuelsAmazonObserver(DuelsLoader loader) { super(loader); }
}
