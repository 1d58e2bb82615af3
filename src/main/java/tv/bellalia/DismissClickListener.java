/*
 * Closes the dialog on a button click without calling back into the activity.
 */
package tv.bellalia;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	private final ActivityIAPBase activity;
	
	DismissClickListener(ActivityIAPBase activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
