/* Stand-in for the billing helper's inventory: the purchases owned, by sku (see IabHelper). */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
