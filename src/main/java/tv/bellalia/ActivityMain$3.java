package tv.bellalia;

class ActivityMain$3 implements Runnable {

	final ActivityMain activity;

	 ActivityMain$3(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Moves the preview one page per tick while previewCurrent is below numSelected, then reposts
	 * itself.
	 */
	public void run() {
		if (activity.numSelected > 0 && activity.previewCurrent >= 0 && activity.previewCurrent < activity.numSelected) {
			activity.pager.a(activity.previewCurrent, true);
			activity.previewCurrent++;
			String s = UtilsBellaLia.mapVideoSpeedProgressToDuration(activity.Global(), activity.speedCurrent, false, activity.Global().secString, activity.Global().secsString);
			// The delay is the parsed duration in seconds times 1000, e.g. 0.5 gives 500 ms.
			activity.previewHandler.postDelayed(activity.previewRunnable, (long) (1000D * UtilsBellaLia.parseFraction(s)));
		} else {
			// When out of range or nothing is selected, rewinds to the first page and stops.
			activity.previewCurrent = 0;
			activity.pager.a(activity.previewCurrent, false);
			activity.previewStop();
		}
	}
}
