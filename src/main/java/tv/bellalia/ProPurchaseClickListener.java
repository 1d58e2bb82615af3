/*
 * Forwards a view click to the activity's pro purchase handler, passing the clicked view along.
 */
package tv.bellalia;

import android.view.View;

class ProPurchaseClickListener implements View.OnClickListener {
	
	final ActivityIAPBase activity;
	
	ProPurchaseClickListener(ActivityIAPBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onPurchaseProClick(v);
	}

}
