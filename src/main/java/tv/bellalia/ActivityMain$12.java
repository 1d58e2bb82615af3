package tv.bellalia;

import android.widget.SeekBar;

import tv.bellalia.cn.R;

class ActivityMain$12 implements android.widget.SeekBar.OnSeekBarChangeListener {

	final ActivityMain activity;

	ActivityMain$12(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Only the label changes while dragging. The progress is mapped to a frame-rate text using the
	 * localized sec/secs words, with the hint string in front.
	 */
	public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		String s = UtilsBellaLia.mapExtractSpeedProgressToFramerate(i, activity.Global().secString, activity.Global().secsString);
		s = (new StringBuilder()).append(activity.getResources().getString(R.string.extract_speed_hint)).append(" ").append(s).toString();
		activity.set_extract_speed_text.setText(s);
	}

	public void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
