/*
 * Accepts the style pack 2 upgrade: logs a "yes" analytics event, then starts the in-app purchase
 * for that pack.
 */
package tv.bellalia;

import android.content.DialogInterface;

class YesUpgradeClickListener implements DialogInterface.OnClickListener {
	
	private final ActivityIAPBase activity;
	
	YesUpgradeClickListener(ActivityIAPBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.trackEvent("dialog-purchase", "upgrade-purchase-style2-yes", null, 1L);
		activity.iapPurchase(activity.Global().PURCHASE_BESTBIT_STYLE_PACK_2);
	}

}
