package tv.bellalia;

import android.view.View;
import android.widget.AdapterView;

public class ActivityMain$SpinnerFramerateExtractOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final ActivityMain activity;

	public ActivityMain$SpinnerFramerateExtractOnItemSelectedListener(ActivityMain the_activity) {
		activity = the_activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Stores the entry text unchanged. Whoever reads framerate_extract does any parsing.
		activity.Global().framerate_extract = parent.getItemAtPosition(pos).toString();
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
