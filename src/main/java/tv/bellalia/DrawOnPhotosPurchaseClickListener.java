/*
 * Forwards a view click to the activity's draw-on-photos purchase handler, passing the clicked
 * view along.
 */
package tv.bellalia;

import android.view.View;

class DrawOnPhotosPurchaseClickListener implements View.OnClickListener {
	
	final ActivityIAPBase activity;
	
	DrawOnPhotosPurchaseClickListener(ActivityIAPBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onPurchaseDrawOnPhotosClick(v);
	}

}
