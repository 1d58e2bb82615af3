/*
 * Stand-in for the Google Play in-app billing helper (the store is not rebuilt). The store here
 * has no payment: setup succeeds, the inventory holds no purchase and every purchase flow ends
 * unpaid. What is owned lives in OWNED, which only tests fill.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** The purchases this store knows of. */
	static final Inventory OWNED = new Inventory();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		synchronized (OWNED) {
			inv.purchases.putAll(OWNED.purchases);
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned;
		synchronized (OWNED) {
			owned = OWNED.purchases.remove(purchase.getSku()) != null;
		}
		listener.onConsumeFinished(purchase, owned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
	}

	/** No payment can be made here: the flow ends as cancelled, unpaid. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
	}

	/** Results of the purchase flow never come through an activity here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void flagEndAsync() {
	}

	public void dispose() {
	}
}
