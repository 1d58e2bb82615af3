package tv.bellalia;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ActivityMain$2 implements android.widget.AdapterView.OnItemLongClickListener {

	final ActivityMain activity;

	ActivityMain$2(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Stores the pressed position for the edit dialog to read. Returning true consumes the long
	 * press, so no normal click follows.
	 */
	public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
		Log.v("long clicked", (new StringBuilder()).append("pos: ").append(i).toString());
		activity.long_click_position = i;
		activity.showDialogEditSinglePhoto();
		return true;
	}
}
