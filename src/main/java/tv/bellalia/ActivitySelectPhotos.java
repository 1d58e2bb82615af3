/*
 * Shows a grid of local items loaded by the parent class and lets the user pick some, either by
 * tapping cells or by date shortcuts for today, yesterday and the last seven days, then hands the
 * chosen paths on. onFinishLoading allocates imageSelecteds with one flag per item in photos, and
 * taps are ignored until it has run. The flag array, the numSelected counter and the midnight
 * cutoffs set in onCreate are shared by the click handlers and ImageGridAdapter. In pick-one-video
 * mode a tap returns that item's path as the activity result. onNextClick either starts the main
 * screen with the path list or returns the list as a result when the screen was opened with
 * MARK_INTENT_ADD_PHOTOS.
 */
package tv.bellalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivitySelectPhotos extends ActivityLoadLocalPhotosAbstract {
	public static final String TAG = "ActivitySelectPhotos";

	public GridView gridview;
	boolean[] imageSelecteds = null;

	@Override
	public void onFinishLoading() {
		// runOnUiThread makes the grid refresh run on the UI thread, whichever thread calls this
		// method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapterGrid.notifyDataSetChanged();
			}
		});
		if (photos != null) {
			// A new all-false array indexed like photos, so every earlier selection flag is
			// dropped whenever a load finishes.
			imageSelecteds = new boolean[photos.size()];
		}
	}
	public ImageGridAdapter adapterGrid;

	TextView select_frame_hint;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photos);
		select_frame_hint = (TextView) findViewById(R.id.select_frame_hint);
		// Pick mode hides the date shortcuts and disables Next, so a single tap is the only way to
		// choose.
		if (pick_one_video_only){
			findViewById(R.id.top_controls2).setVisibility(View.GONE);
			findViewById(R.id.next_button).setVisibility( View.INVISIBLE);
			findViewById(R.id.next_button).setEnabled(false);
		}

		// Cutoffs fall at local midnight. On the 10th: today is the 10th 00:00, yesterday is the
		// 9th 00:00, days7 is the 3rd 00:00.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		today = calendar.getTime();

		calendar.add(Calendar.DATE, -1);
		yesterday = calendar.getTime();

		// Together with the -1 above, this leaves the calendar seven days before today;
		// Calendar.add rolls over month and year boundaries.
		calendar.add(Calendar.DATE, -6);
		days7 = calendar.getTime();

		gridview = (GridView) findViewById(R.id.gridview);
		adapterGrid = new ImageGridAdapter();
		gridview.setAdapter(adapterGrid);

		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Returns only the tapped item's path to the caller and closes with a slide-down
				// animation.
				if (pick_one_video_only){
					Intent it = new Intent();
					it.putExtra("INTENT_PICK_ONE_VIDEO", photos.get(position).path);
					ActivitySelectPhotos.this.setResult(Activity.RESULT_OK, it);
					finish();
					overridePendingTransition( 0, R.anim.push_down_out );
				}
				
				// The array is null until loading finishes, so taps made before that change
				// nothing.
				if (null != imageSelecteds) {
					imageSelecteds[position] = !imageSelecteds[position];
				} else {
					return;
				}

				if (imageSelecteds[position]) {
					((RelativeLayout) v).findViewById(R.id.selected_mask).setVisibility(View.VISIBLE);
					numSelected++;
				} else {
					((RelativeLayout) v).findViewById(R.id.selected_mask).setVisibility(View.GONE);
					numSelected--;
				}
				// For example, with three items picked the hint reads the select_photos text
				// followed by " - 3", and at zero it shows the label alone.
				if (numSelected > 0) {
					select_frame_hint.setText(getString(R.string.select_photos) + " - " + numSelected);
				} else {
					select_frame_hint.setText(getString(R.string.select_photos));
				}
			}
		});
	}

	/**
	 * Meant to equal the number of true flags; each date shortcut recounts it from zero.
	 */
	public int numSelected = 0;

	public void onBackClick(View v) {
		onBackPressed();
	}

	public void onTodayClick(View v) {
		// Replaces the whole selection with items dated strictly after today's midnight, because
		// Date.after excludes an item stamped exactly 00:00.
		if (photos == null || photos.size() == 0) {
			return;
		}
		trackEvent("gallery", "gallery-today", null, 1);
		numSelected = 0;
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).date.after(today)) {
				imageSelecteds[i] = true;
				numSelected++;
			} else {
				imageSelecteds[i] = false;
			}
		}
		
		ToastCustomed.makeText(ActivitySelectPhotos.this, numSelected + " photos are selected", Toast.LENGTH_SHORT).show();
		adapterGrid.notifyDataSetChanged();
	}

	public void onYesterdayClick(View v) {
		if (photos == null || photos.size() == 0) {
			return;
		}
		trackEvent("gallery", "gallery-yesterday", null, 1);
		numSelected = 0;
		for (int i = 0; i < photos.size(); i++) {
			// Both ends are strict: on the 10th this keeps items after the 9th 00:00 and before
			// the 10th 00:00.
			if (photos.get(i).date.after(yesterday) && photos.get(i).date.before(today)) {
				imageSelecteds[i] = true;
				numSelected++;
			} else {
				imageSelecteds[i] = false;
			}
		}
		ToastCustomed.makeText(ActivitySelectPhotos.this, numSelected + " photos are selected", Toast.LENGTH_SHORT).show();
		adapterGrid.notifyDataSetChanged();
	}

	public void on7DaysClick(View v) {
		if (photos == null || photos.size() == 0) {
			return;
		}
		trackEvent("gallery", "gallery-7Days", null, 1);
		numSelected = 0;
		for (int i = 0; i < photos.size(); i++) {
			// This window also takes in today's and yesterday's items, since it only checks the
			// lower cutoff.
			if (photos.get(i).date.after(days7)) {
				imageSelecteds[i] = true;
				numSelected++;
			} else {
				imageSelecteds[i] = false;
			}
		}
		ToastCustomed.makeText(ActivitySelectPhotos.this, numSelected + " photos are selected", Toast.LENGTH_SHORT).show();
		adapterGrid.notifyDataSetChanged();
	}

	Date today;
	Date yesterday;
	private Date days7;

	private Calendar calendar;

	public void onPickFolderClick(View v) {
		trackEvent("gallery", "gallery-select-folder", null, 1);
		Intent select_folder_intent = new Intent(this, ActivitySelectFolder.class);
		// Without the marker, the folder picker simply replaces this screen. With it,
		// FLAG_ACTIVITY_FORWARD_RESULT passes the picker's result back to whoever started this
		// screen, because this one finishes.
		if (getIntent().getStringExtra("MARK_INTENT_ADD_PHOTOS") == null) {
			startActivity(select_folder_intent);
			finish();
		} else {
			select_folder_intent.putExtra("MARK_INTENT_ADD_PHOTOS", "MARK_INTENT_ADD_PHOTOS");
			select_folder_intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(select_folder_intent);
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
	}

	public void onNextClick(View v) {
		if (numSelected <= 0) {
			ToastCustomed.makeText(this, "Please select at least one photo", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<String> photolist = new ArrayList<String>();
			// The loop runs from the last index down, so paths reach the list in reverse order of
			// photos.
			for (int i = photos.size() - 1; i >= 0; i--) {
				if (imageSelecteds[i]) {
					photolist.add(photos.get(i).path);
				}
			}
			Intent nextintent = new Intent(this, ActivityMain.class);
			if (Global().isBestBit()){
				nextintent = new Intent(this, ActivityMainSlideshow.class);
			}
			nextintent.putStringArrayListExtra("social-image", photolist);
			// Without the marker a new screen is started and this one stays open. With the marker,
			// the same intent carrying the list is returned as this screen's result.
			if (getIntent().getStringExtra("MARK_INTENT_ADD_PHOTOS") == null) {
				startActivity(nextintent);
			} else {
				setResult(Activity.RESULT_OK, nextintent);
				finish();
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			}
		}
	}
 
	/**
	 * The count follows photos and is zero before loading. getItem returns null, so cells read
	 * photos directly by position.
	 */
	public class ImageGridAdapter extends BaseAdapter {

		LocalPhoto currentPhoto;

		public ImageGridAdapter() {
		}

		public int getCount() {
			return (photos == null) ? 0 : photos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			// Inflates only when no recycled view is offered, and caches the child views in a
			// holder kept in the view's tag.
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_grid_localimage, parent, false);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.selected_mask = convertView.findViewById(R.id.selected_mask);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.video_mask = convertView.findViewById(R.id.video_mask);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}

			currentPhoto = photos.get(position);

			imageLoader.displayImage("file://" + currentPhoto.path, holder.imageView, imageloaderOptions);

			// When the array is not yet allocated, the mask keeps whatever state the recycled view
			// had.
			if (null != imageSelecteds) {
				if (imageSelecteds[position]) {
					holder.selected_mask.setVisibility(View.VISIBLE);
				} else {
					holder.selected_mask.setVisibility(View.GONE);
				}
			}
			
			// The video overlay depends only on a case-sensitive ".mp4" suffix on the path.
			if (currentPhoto.path.endsWith(".mp4")){
				holder.video_mask.setVisibility( View.VISIBLE );
			}else{
				holder.video_mask.setVisibility( View.GONE );
			}

			// The checks run in order: after today's midnight gives "today", after yesterday's
			// gives "yesterday", and an epoch-zero date is left blank instead of being formatted.
			if (currentPhoto.date.after(today)) {
				holder.text.setText("today");
			} else if (currentPhoto.date.after(yesterday)) {
				holder.text.setText("yesterday");
			} else if (currentPhoto.date.getTime() != 0) {
				holder.text.setText(UtilsBellaLia.dateformatSimple.format(currentPhoto.date));
			} else {
				holder.text.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Holds a grid cell's child views so getView avoids repeated findViewById lookups.
	 */
	static class GridViewHolder {

		ImageView imageView;
		View selected_mask;
		TextView text;
		View video_mask;
	}

}
