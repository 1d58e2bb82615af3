package tv.bellalia;

import android.widget.SeekBar;

class ActivityMain$13 implements android.widget.SeekBar.OnSeekBarChangeListener {

	final ActivityMain activity;

	 ActivityMain$13(ActivityMain activitymain) {
		activity = activitymain;
	}

	public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		// The transition count is refreshed first so the clamp below uses the current value.
		activity.calculateNumTransition();
		int j = i;
		// While any transition exists, speed cannot go below the transition minimum, even if the
		// bar shows less.
		if (activity.numTransition > 0 && j < UtilsBellaLia.getFrameTransitionMinProgress())
		{
			j = UtilsBellaLia.getFrameTransitionMinProgress();
		}
		activity.speedCurrent = j;
		activity.updateSpeed();
	}

	public void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
