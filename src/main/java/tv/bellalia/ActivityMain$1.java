package tv.bellalia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import tv.bellalia.cn.R;

class ActivityMain$1 implements android.widget.AdapterView.OnItemClickListener {

	final ActivityMain activity;

	ActivityMain$1(ActivityMain activitymain) {
		activity = activitymain;
	}

	/**
	 * Tapping a cell flips its selection flag at position i. The mask visibility and numSelected
	 * then follow the new value, so they stay consistent with the list. Nothing happens before
	 * imageSelecteds exists.
	 */
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
	{
		if (activity.imageSelecteds != null) {
			activity.imageSelecteds.set(i, Boolean.valueOf(!((Boolean) activity.imageSelecteds.get(i)).booleanValue()));
			if (((Boolean) activity.imageSelecteds.get(i)).booleanValue()) {
				((RelativeLayout) view).findViewById(R.id.selected_mask).setVisibility(View.VISIBLE);
				activity.numSelected++;
			} else {
				((RelativeLayout) view).findViewById(R.id.selected_mask).setVisibility(View.GONE);
				activity.numSelected--;
			}
			activity.setSelectAtLeastOneFrameHint();
			activity.adapterPager.notifyDataSetChanged();
		}
	}
}
