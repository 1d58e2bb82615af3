package tv.bellalia;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class ActivityMain$SpinnerFontOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ActivityMain activity;

	public ActivityMain$SpinnerFontOnItemSelectedListener(ActivityMain the_activity) {
		activity = the_activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner position indexes fontFileNames directly, so the spinner entries must match
		// that array in order and count.
		Global.video_title_font = FontSpinnerAdapter.fontFileNames[position];
		Log.i("ActivityMain", "font selected: " + Global.video_title_font);
		// video_title may not exist yet. video_subtitle is assumed present whenever video_title
		// is.
		if (activity.video_title != null) {
			activity.video_title.setTypeface(Global.getTypeface(activity, Global.video_title_font));
			activity.video_subtitle.setTypeface(Global.getTypeface(activity, Global.video_title_font));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
