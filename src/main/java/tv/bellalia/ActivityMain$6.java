package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$6 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$6(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Closes the dialog and does nothing else.
	 */
	public void onClick(View view) {
		dialog.dismiss();
	}
}
