package tv.bellalia;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ActivityMain$20 implements TextWatcher {
	
	final ActivityMain activity;
	
	ActivityMain$20(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Hides the subtitle once the title text is empty.
	 */
	public void afterTextChanged(Editable editable) {
		if (activity.video_subtitle != null) {
			boolean flag;
			if (editable.length() == 0) {
				flag = true;
			} else {
				flag = false;
			}
			if (flag) {
				// 8 is View.GONE.
				activity.video_subtitle.setVisibility(8);
			}
		}
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	/**
	 * Any edit shows a hidden subtitle again. afterTextChanged hides it if the text ends up empty.
	 */
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		if (activity.video_subtitle != null && activity.video_subtitle.getVisibility() == View.GONE)
		{
			activity.video_subtitle.setVisibility(View.VISIBLE);
		}
	}
}
