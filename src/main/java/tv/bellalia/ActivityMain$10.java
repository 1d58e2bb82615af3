package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$10 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$10(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Starts adding more time-lapse photos, then closes the dialog that offered the choice.
	 */
	public void onClick(View view) {
		activity.addMorePhotosTimeLapse(view);
		dialog.dismiss();
	}
}
