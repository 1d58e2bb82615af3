/*
 * Records analytics that the user declined the style pack 2 upgrade; the dialog itself is not
 * touched here.
 */
package tv.bellalia;

import android.content.DialogInterface;

class NoUpgradeClickListener implements DialogInterface.OnClickListener {
	
	private final ActivityIAPBase activity;
	
	NoUpgradeClickListener(ActivityIAPBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.trackEvent("dialog-purchase", "upgrade-purchase-style2-no", null, 1L);
	}
	
}
