package tv.bellalia;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public class ActivityMain$SpinnerFramerateVideoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ActivityMain activity;

	public ActivityMain$SpinnerFramerateVideoOnItemSelectedListener(ActivityMain the_activity) {
		activity = the_activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		activity.Global().framerate_video = parent.getItemAtPosition(pos).toString();
		int addtitletime = 0;
		String title = activity.video_title.getText().toString();
		if (title != null)
			addtitletime = 2;
		// -1 means transitions are not yet counted. They are counted once over the selected files
		// with a transition tag, then reused.
		if (activity.numTransition == -1) {
			activity.numTransition = 0;
			for (int i = 0; i < activity.imageFiles.size(); i++) {
				if (activity.imageSelecteds.get(i)) {
					File file = activity.imageFiles.get(i);
					String fename = file.getName();
					if (!UtilsBellaLia.getFrameTransitionTag(fename).isEmpty()) {
						activity.numTransition += 1;
					}
				}
			}
		}
		// framerate_video must parse as an integer, and the division is integer division. For
		// example, 30 frames at "10" with 1 transition and addtitletime 2 give 30/10 + 2 + 2 = 7.
		activity.create_video_duration.setText("about " + (activity.numSelected
				/ Integer.parseInt(activity.Global().framerate_video) + activity.numTransition * 2 + addtitletime)
				+ " seoconds");
		// Each selected frame adds animation_len - 1, plus addtitletime.
		activity.create_slideshow_duration.setText("about "
				+ (addtitletime + activity.numSelected * (activity.Global().animation_len - 1)) + " seoconds");
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
