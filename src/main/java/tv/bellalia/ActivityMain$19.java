package tv.bellalia;

import android.view.View;
import android.widget.CheckBox;

class ActivityMain$19 implements android.view.View.OnClickListener {

	final ActivityMain activity;
	final CheckBox checkBox_square_fit;

	 ActivityMain$19(ActivityMain activitymain, CheckBox checkbox) {
		activity = activitymain;
		checkBox_square_fit = checkbox;
	}

	/**
	 * Checking the clicked box unchecks the square-fit box, so the two stay exclusive. Unchecking
	 * changes nothing.
	 */
	public void onClick(View view) {
		if (((CheckBox) view).isChecked()) {
			checkBox_square_fit.setChecked(false);
		}
	}
}
