package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$7 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$7(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Runs the single-frame action first, then closes the dialog.
	 */
	public void onClick(View view) {
		activity.onActionSingleFrameClick(view);
		dialog.dismiss();
	}
}
