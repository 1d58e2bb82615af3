/*
 * Opens the store page that matches the running app variant and then records that the user has
 * rated.
 */
package tv.bellalia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketClickListener implements DialogInterface.OnClickListener {
	
	private final ActivityIAPBase activity;
	
	MarketClickListener(ActivityIAPBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent browserintent = new Intent(Intent.ACTION_VIEW);
		// The checks are not exclusive, so if several variant flags are true, the last matching
		// one sets the data.
		if(activity.Global().isStopmotionInGeneral()) {
			if(activity.Global().isStopmotion())
				browserintent.setData(Uri.parse("market://details?id=tv.bellalia"));
			
			if(activity.Global().isStopmotionEduCleverstore())
				browserintent.setData(Uri.parse("market://details?id=tv.bellalia.edu.cleverstore"));
			
			if(activity.Global().isStopmotionEdu())
				browserintent.setData(Uri.parse("market://details?id=tv.bellalia.edu"));
			
			if(activity.Global().isStopmotionCN())
				browserintent.setData(Uri.parse("market://details?id=tv.bellalia.cn"));
		}
		else if(activity.Global().isBestBit())
			browserintent.setData(Uri.parse("market://details?id=com.animatives.bestbit"));
			
		activity.startActivity(browserintent);
		
		// Recorded right after the store is opened, whether or not the user actually rates.
		UtilsBellaLia.setAlreadyRated(activity);
	}

}
