package tv.bellalia;

import android.content.DialogInterface;

class ActivityMain$16 implements android.content.DialogInterface.OnDismissListener {

	final ActivityMain activity;

	 ActivityMain$16(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Clears every view reference this dialog set, including title and subtitle, so null checks
	 * elsewhere treat it as closed.
	 */
	public void onDismiss(DialogInterface dialoginterface)
	{
		activity.setVideoSpeed = null;
		activity.video_title = null;
		activity.video_subtitle = null;
		activity.set_video_speed_text = null;
		activity.create_video_duration = null;
		activity.create_slideshow_duration = null;
	}
}
