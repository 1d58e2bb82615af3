/*
 * Toggles a grid item's selection when it is tapped, updating the activity's flag, the mask on the
 * tapped cell and the running count. It then shows the count in the hint: after three picks this
 * is the select-photos text followed by " - 3", and once the count returns to zero it is the bare
 * text.
 */
package tv.bellalia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import tv.bellalia.cn.R;

class ImageItemClickListener implements AdapterView.OnItemClickListener{
	final ActivitySocialImages activity;
	ImageItemClickListener(ActivitySocialImages a){
		activity = a;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
		if(activity.imageSelecteds != null){

			activity.imageSelecteds[pos] = !activity.imageSelecteds[pos];
			if(activity.imageSelecteds[pos] ){
				((RelativeLayout)v).findViewById(R.id.selected_mask).setVisibility(View.VISIBLE);
				activity.numSelected++;
				
			}
			else{
				((RelativeLayout)v).findViewById(R.id.selected_mask).setVisibility(View.GONE);
				activity.numSelected--;
				
			}
			
			if(activity.numSelected > 0){
				activity.select_frame_hint.setText(activity.getString(R.string.select_photos) + " - " + activity.numSelected);
			}else{
				activity.select_frame_hint.setText(activity.getString(R.string.select_photos));
			}
		}
		
	}
}
