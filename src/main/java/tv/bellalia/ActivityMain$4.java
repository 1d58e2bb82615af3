package tv.bellalia;

import android.view.View;

class ActivityMain$4 implements android.view.View.OnClickListener {

	final ActivityMain activity;

	 ActivityMain$4(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * The tag holds a position as text. A non-numeric tag makes parseInt throw.
	 */
	public void onClick(View view) {
		if (view.getTag() != null) {
			String s = (new StringBuilder()).append("").append(view.getTag()).toString();
			int i = Integer.parseInt(s);
			activity.gridview.smoothScrollToPosition(i);
		}
	}
}
