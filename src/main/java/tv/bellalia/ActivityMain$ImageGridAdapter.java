package tv.bellalia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import tv.bellalia.cn.R;

public class ActivityMain$ImageGridAdapter extends BaseAdapter {


	final ActivityMain activity;

	public ActivityMain$ImageGridAdapter(ActivityMain activitymain) {
		super();
		activity = activitymain;
	}

	/**
	 * Zero until imageFiles exists.
	 */
	public int getCount() {
		int i;
		if (activity.imageFiles == null) {
			i = 0;
		} else {
			i = activity.imageFiles.size();
		}
		return i;
	}

	/**
	 * Cells read the activity's lists by position, so no item object is returned.
	 */
	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ActivityMain$GridViewHolder acti_gridholder;
		View view1;
		// A new cell is inflated, its views are cached in the holder, and the edit listener is
		// attached once. A recycled cell reuses the holder stored in its tag.
		if (view == null) {
			acti_gridholder = new ActivityMain$GridViewHolder();
			view1 = activity.getLayoutInflater().inflate(R.layout.item_grid_image, viewgroup, false);
			acti_gridholder.imageView = (ImageView)view1.findViewById(R.id.image);
			acti_gridholder.frameNumber = (TextView)view1.findViewById(R.id.frame_number);
			acti_gridholder.selected_mask = view1.findViewById(R.id.selected_mask);
			acti_gridholder.transition = view1.findViewById(R.id.frame_transition);
			acti_gridholder.edit = view1.findViewById(R.id.frame_edit);
			acti_gridholder.video_mask = view1.findViewById(R.id.video_mask);
			acti_gridholder.text_on_photo = view1.findViewById(R.id.text_on_photo);
			acti_gridholder.edit.setOnClickListener(new ActivityMain$ImageGridAdapter$1(this));
			view1.setTag(acti_gridholder);
		} else {
			acti_gridholder = (ActivityMain$GridViewHolder)view.getTag();
			view1 = view;
		}
		activity.imageLoader.a((new StringBuilder()).append("file://").append(((File)activity.imageFiles.get(i)).getAbsolutePath()).toString(), acti_gridholder.imageView, activity.imageloaderOptions);
		if (activity.imageSelecteds != null) {
			// The size check covers a selection list shorter than the file list. Such cells show
			// as unselected.
			if (activity.imageSelecteds.size() > i && ((Boolean) activity.imageSelecteds.get(i)).booleanValue()) {
				acti_gridholder.selected_mask.setVisibility(View.VISIBLE);
			} else {
				acti_gridholder.selected_mask.setVisibility(View.GONE);
			}
		}
		// Names ending in ".mp4.jpg" get the video mask. Names containing "^" get the transition
		// marker.
		if (((File) activity.imageFiles.get(i)).getName().endsWith(".mp4.jpg")) {
			acti_gridholder.video_mask.setVisibility(View.VISIBLE);
		} else {
			acti_gridholder.video_mask.setVisibility(View.GONE);
		}
		if (((File) activity.imageFiles.get(i)).getName().contains("^")) {
			acti_gridholder.transition.setVisibility(View.VISIBLE);
		} else {
			acti_gridholder.transition.setVisibility(View.GONE);
		}
		// Shown numbers start at 1, e.g. position 0 shows "1".
		acti_gridholder.frameNumber.setText((new StringBuilder()).append("").append(i + 1).toString());
		// Always hidden here, so a recycled cell never keeps a stale marker.
		acti_gridholder.text_on_photo.setVisibility(View.GONE);
		// Reset on every bind because a recycled cell may now sit at another position.
		acti_gridholder.edit.setTag(Integer.valueOf(i));
		return view1;
	}
}
