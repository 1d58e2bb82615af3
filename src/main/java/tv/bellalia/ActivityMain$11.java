package tv.bellalia;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

class ActivityMain$11 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$11(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Extracts frames from the "uri" extra of the launching intent. The dialog is closed before
	 * the task starts.
	 */
	public void onClick(View view) {
		Uri uri = (Uri)activity.getIntent().getParcelableExtra("uri");
		dialog.dismiss();
		(new TaskExtractFrames(activity)).execute(new Uri[] {
			uri
		});
	}
}
