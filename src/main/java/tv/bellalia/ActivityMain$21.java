package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$21 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$21(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Acts only while the title field exists. The title is stored in Global() before
	 * runTaskCombine runs.
	 */
	public void onClick(View view) {
		if (activity.video_title != null && activity.video_title.getText() != null) {
			activity.Global().video_title = activity.video_title.getText().toString();
			activity.runTaskCombine(dialog, false, null);
			// The event name depends on isBestBit. Both events log numSelected.
			if (activity.Global().isBestBit()) {
				activity.trackEvent("selectPictures", "selectPictures-noanimation-createVideo", "selectPictures-noanimation-createVideo-numberOfPictures", activity.numSelected);
			} else {
				activity.trackEvent("selectPictures", "selectPictures-createVideo", "selectPictures-createVideo-numberOfPictures", activity.numSelected);
			}
		}
	}
}
