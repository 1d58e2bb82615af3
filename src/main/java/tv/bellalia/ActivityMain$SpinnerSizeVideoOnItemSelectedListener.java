package tv.bellalia;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class ActivityMain$SpinnerSizeVideoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ActivityMain activity;

	public ActivityMain$SpinnerSizeVideoOnItemSelectedListener(ActivityMain the_activity) {
		activity = the_activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		String sel = parent.getItemAtPosition(pos).toString();
		// Without pro, only "360p" entries are kept. Any other entry resets the spinner to its
		// first entry and opens the upgrade dialog, yet is still stored below.
		if (!activity.Global().hasPro && !sel.startsWith("360p")) {
			activity.spinner_size_video.setSelection(0);
			activity.popDialogForUpgrade();
		}
		// The same normalisation as for sizeExtract. For example, "720p [Pro]" becomes "1234 x
		// 720", and text containing "x" is kept after trimming.
		activity.Global().sizeVideo = parent.getItemAtPosition(pos).toString();
		if (activity.Global().sizeVideo.contains(" - ")) {
			activity.Global().sizeVideo = activity.Global().sizeVideo.substring(0, activity.Global().sizeVideo.indexOf(" - "));
		}
		if (activity.Global().sizeVideo.contains(" [Pro]")) {
			activity.Global().sizeVideo = activity.Global().sizeVideo.replace(" [Pro]", "");
		}
		if (!activity.Global().sizeVideo.contains("x")) {
			activity.Global().sizeVideo = "1234 x " + activity.Global().sizeVideo.replace("p", "");
		}
		Log.i("ActivityMain", "SpinnerSizeVideoOnItemSelectedListener: " + activity.Global().sizeVideo);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
