package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$8 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$8(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Runs the frame interval selection handler, then closes the dialog.
	 */
	public void onClick(View view) {
		activity.onSelectFramesIntervalClick(view);
		dialog.dismiss();
	}
}
