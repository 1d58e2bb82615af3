package tv.bellalia;

import android.app.Activity;

import com.android.vending.billing.Purchase;

/**
 * Checks of the in-app purchases.
 */
public class UtilsInAppPurchase {
	/** The payload that ActivityIAPBase.iapPurchase sends with every purchase. */
	static final String DEVELOPER_PAYLOAD = "bellalia.tv";

	/** A purchase counts only when it carries the payload the app sent with it. */
	public static boolean verifyDeveloperPayload(Purchase purchase) {
		return DEVELOPER_PAYLOAD.equals(purchase.getDeveloperPayload());
	}

	/** Remembers whether the purchase screens are offered (only while pro is not bought). */
	public static void enableBillingActivity(Activity activity) {
		UtilsBellaLia.setPreference(activity, "billing_enabled", true);
	}

	public static void disableBillingActivity(Activity activity) {
		UtilsBellaLia.setPreference(activity, "billing_enabled", false);
	}
}
