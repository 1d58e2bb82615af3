package tv.bellalia;

import android.view.View;

class ActivityMain$ImageGridAdapter$1 implements android.view.View.OnClickListener {

	final ActivityMain$ImageGridAdapter adapter;

	 ActivityMain$ImageGridAdapter$1(ActivityMain$ImageGridAdapter adapter1) {
		adapter = adapter1;
	}

	/**
	 * The tag is the cell position set in getView. It picks the photo the edit dialog opens.
	 */
	public void onClick(View view) {
		Integer integer = (Integer)view.getTag();
		adapter.activity.long_click_position = integer.intValue();
		adapter.activity.showDialogEditSinglePhoto();
	}
}
