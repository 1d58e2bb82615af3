package tv.bellalia;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class ActivityMain$SpinnerSizeExtractOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ActivityMain activity;

	public ActivityMain$SpinnerSizeExtractOnItemSelectedListener(ActivityMain the_activity) {
		activity = the_activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		String sel = parent.getItemAtPosition(pos).toString();
		// Without pro, any entry not starting with "360p" resets the spinner to its first entry
		// and shows the upgrade dialog. The chosen entry is still stored below.
		if (!activity.Global().hasPro && !sel.startsWith("360p")) {
			activity.spinner_size.setSelection(0);
			activity.popDialogForUpgrade();
		}
		// Normalises the entry text. It keeps the text before " - " and drops " [Pro]". Text
		// without "x" becomes "1234 x " plus the number. For example, "720p - HD [Pro]" becomes
		// "1234 x 720".
		activity.Global().sizeExtract = parent.getItemAtPosition(pos).toString();
		if (activity.Global().sizeExtract.contains(" - ")) {
			activity.Global().sizeExtract = activity.Global().sizeExtract.substring(0, activity.Global().sizeExtract.indexOf(" - "));
		}
		if (activity.Global().sizeExtract.contains(" [Pro]")) {
			activity.Global().sizeExtract = activity.Global().sizeExtract.replace(" [Pro]", "");
		}
		if (!activity.Global().sizeExtract.contains("x")) {
			activity.Global().sizeExtract = "1234 x " + activity.Global().sizeExtract.replace("p", "");
		}
		Log.i("ActivityMain", "SpinnerSizeExtractOnItemSelectedListener: " + activity.Global().sizeExtract);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
