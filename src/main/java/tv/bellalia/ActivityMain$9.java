package tv.bellalia;

import android.app.Dialog;
import android.view.View;

class ActivityMain$9 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final Dialog dialog;

	 ActivityMain$9(ActivityMain activitymain, Dialog dialog1) {
		activity = activitymain;
		dialog = dialog1;
	}

	/**
	 * Starts adding more photos, then closes the dialog that offered it.
	 */
	public void onClick(View view) {
		activity.addMorePhotos(view);
		dialog.dismiss();
	}
}
