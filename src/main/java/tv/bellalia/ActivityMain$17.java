package tv.bellalia;

import android.view.View;

class ActivityMain$17 implements android.view.View.OnClickListener {

	final ActivityMain activity;

	 ActivityMain$17(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Opens the upgrade dialog and records a click event with value 1.
	 */
	public void onClick(View view) {
		activity.popDialogForUpgrade();
		activity.trackEvent("better-quality-button", "better-quality-button-click", null, 1L);
	}
}
