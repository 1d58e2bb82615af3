package tv.bellalia;

import android.content.DialogInterface;

import java.util.Collections;

class ActivityMain$5 implements android.content.DialogInterface.OnClickListener {

	final ActivityMain activity;

	 ActivityMain$5(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Reverses both lists together so each selection flag stays with its file, then saves the new
	 * order and selection.
	 */
	public void onClick(DialogInterface dialoginterface, int i) {
		if (activity.imageFiles != null && activity.imageSelecteds != null) {
			Collections.reverse(activity.imageFiles);
			Collections.reverse(activity.imageSelecteds);
			activity.saveOrder();
			activity.saveSelects();
			activity.adapterGrid.notifyDataSetChanged();
			activity.adapterPager.notifyDataSetChanged();
		}
	}
}
