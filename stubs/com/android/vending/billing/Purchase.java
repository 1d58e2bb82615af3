/* Stand-in for the billing helper's purchase record (see IabHelper). */
package com.android.vending.billing;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String orderId, String sku, String developerPayload, String token) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.token = token;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\""
				+ developerPayload + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	/**
	 * Always empty here; the sample helper's Purchase returns the signature it was built with.
	 */
	public String getSignature() {
		return "";
	}
}
