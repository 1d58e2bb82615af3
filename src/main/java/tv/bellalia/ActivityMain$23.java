package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$23 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$23(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Same as the video button, but sets toMakeGif before combining. This handler never resets
	 * that flag.
	 */
	public void onClick(View view) {
		if (activity.video_title != null && activity.video_title.getText() != null) {
			activity.Global().video_title = activity.video_title.getText().toString();
			activity.Global().toMakeGif = true;
			activity.runTaskCombine(dialog, false, null);
			activity.trackEvent("selectPictures", "selectPictures-createGIF", "selectPictures-createGIF-numberOfPictures", activity.numSelected);
		}
	}
}
