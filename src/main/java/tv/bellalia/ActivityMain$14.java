package tv.bellalia;

import android.content.DialogInterface;

class ActivityMain$14 implements android.content.DialogInterface.OnDismissListener {

	final ActivityMain activity;

	 ActivityMain$14(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Drops this dialog's view references, so null checks elsewhere treat the dialog as closed.
	 */
	public void onDismiss(DialogInterface dialoginterface)
	{
		activity.setVideoSpeed = null;
		activity.set_video_speed_text = null;
		activity.create_video_duration = null;
	}
}
