package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$15 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$15(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Closes the dialog without any other action.
	 */
	public void onClick(View view) {
		dialog.dismiss();
	}
}
