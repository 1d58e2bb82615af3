/*
 * Feeds the social-image grid straight from ActivitySocialImages' fields. The thumbnail URL list
 * fixes the cell count. Each cell shows its thumbnail, a selection mask driven by the selection
 * flags, and a video badge when a video URL exists for that position.
 */
package tv.bellalia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import tv.bellalia.cn.R;

public class ImageGridAdapter extends BaseAdapter{
	final ActivitySocialImages activity;
	public ImageGridAdapter(ActivitySocialImages a){
		activity = a;
	}
	@Override
	public int getCount() {
		return activity.imageUrls == null ? 0 : activity.imageUrls.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		GridViewHolder holder;
		// Recycled cells reuse the holder stored in their tag, so views are looked up only when a
		// cell is first inflated.
		if(v == null){
			holder = new GridViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.item_grid_socialimage, parent,false);
			holder.imageView = ((ImageView)v.findViewById(R.id.image));
			holder.mask = v.findViewById(R.id.selected_mask);
			holder.video_mask = v.findViewById(R.id.video_mask);
			v.setTag(holder);
		}else
			holder = (GridViewHolder)v.getTag();
		
		activity.imageLoader.displayImage(activity.imageUrls.get(pos), holder.imageView,activity.imageloaderOptions);
		if(activity.imageSelecteds != null)
			if(activity.imageSelecteds[pos])
				holder.mask.setVisibility(View.VISIBLE);
			else holder.mask.setVisibility(View.GONE);
		// A null entry in the parallel video list marks a plain photo.
		if(activity.videoUrls.get(pos) != null)
			holder.video_mask.setVisibility(View.VISIBLE);
		else holder.video_mask.setVisibility(View.GONE);

		return v;
	}
}
