package tv.bellalia;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Pager adapter with one page per selected image, in the order of the activity's file list. The
 * page count is numSelected.
 */
public class ActivityMain$ImagePagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	final ActivityMain activity;

	ActivityMain$ImagePagerAdapter(ActivityMain the_activity) {
		activity = the_activity;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return activity.numSelected;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(tv.bellalia.cn.R.layout.item_pager_image, view, false);
		assert imageLayout != null;
		TextView tvFramenumber = (TextView) imageLayout.findViewById(tv.bellalia.cn.R.id.frame_number);
		TextView tvPagernumber = (TextView) imageLayout.findViewById(tv.bellalia.cn.R.id.pager_number);
		ImageView imageView = (ImageView) imageLayout.findViewById(tv.bellalia.cn.R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(tv.bellalia.cn.R.id.loading_pager_image);

		// map the pager position to the index of the matching selected file
		int realposition = -1;
		// imageFiles and imageSelecteds are walked in step, so they must have equal length. For
		// example, with selections [false, true, true], pager position 1 maps to file index 2.
		for (int i = 0; i < activity.imageFiles.size(); i++) {
			if (activity.imageSelecteds.get(i)) {
				realposition++;
				if (realposition == position) {
					realposition = i;
					break;
				}
			}
		}
		// Stays -1 only when no file is selected. The page is then added with no image, numbers or
		// click handling.
		if (realposition!=-1){
			activity.imageLoader.displayImage("file://" + activity.imageFiles.get(realposition).getAbsolutePath(), imageView,
					activity.imageloaderOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
							spinner.invalidate();
						}
	
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}
	
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
							spinner.setVisibility(View.GONE);
						}
					});
			tvFramenumber.setText(""+(realposition+1));
			tvPagernumber.setText((position+1) + "/" + activity.numSelected );
			// Both tags hold the file index, not the pager position, as a decimal string.
			tvFramenumber.setTag("" + realposition);
			tvPagernumber.setTag("" + realposition);
			tvFramenumber.setOnClickListener(activity.previewSyncListener);
			tvPagernumber.setOnClickListener(activity.previewSyncListener);
		}

		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, so the pages follow changes
		// to the selection.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No pager state is kept. restoreState ignores whatever it is given.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
}
