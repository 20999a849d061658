package com.amazon.inapp.purchasing;
import java.util.Set;
// SKELETON: to be replaced
public final class PurchasingManager {
	public static void registerObserver(BasePurchasingObserver observer) {}
	public static void initiateGetUserIdRequest() {}
	public static String initiatePurchaseRequest(String sku) { return null; }
	public static String initiateItemDataRequest(Set<String> skus) { return null; }
}
