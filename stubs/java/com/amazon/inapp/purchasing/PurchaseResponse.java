/*
 * Stand-in for the purchasing SDK's answer to a purchase request; the request id is the one that
 * initiatePurchaseRequest returned.
 */
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
	public enum PurchaseRequestStatus {
		SUCCESSFUL,
		FAILED,
		INVALID_SKU,
		ALREADY_ENTITLED,
	}

	private final String mRequestId;
	private final PurchaseRequestStatus mStatus;

	PurchaseResponse(String requestId, PurchaseRequestStatus status) {
		mRequestId = requestId;
		mStatus = status;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return mStatus;
	}
}
