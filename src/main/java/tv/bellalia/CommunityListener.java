/*
 * Makes the version dialog's positive button run the start screen's community flow, passing no
 * view.
 */
package tv.bellalia;

import android.content.DialogInterface;

class CommunityListener implements DialogInterface.OnClickListener{
	final ActivityStart activity;
	CommunityListener(ActivityStart a){
		activity = a;
	};
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		activity.onComunitiyClick(null);
	}
}
