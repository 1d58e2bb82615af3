package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$22 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$22(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Runs the combine in preview mode (true) with no title check, and logs the number of selected
	 * pictures.
	 */
	public void onClick(View view) {
		activity.runTaskCombine(dialog, true, null);
		activity.trackEvent("selectPictures", "selectPictures-noanimation-Preview", "selectPictures-noanimation-Preview-numberOfPictures", activity.numSelected);
	}
}
