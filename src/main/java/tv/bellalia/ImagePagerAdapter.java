/*
 * Supplies a pager with one slide per image resource id. Each slide is inflated from a layout,
 * shown with its image and given a click listener that knows its position. The slide view itself
 * serves as the page key, and no pager state is saved or restored.
 */
package tv.bellalia;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImagePagerAdapter extends PagerAdapter {

	final ActivityIAPBase activity;
	private int[] imageids;
	private LayoutInflater inflater;
		
	ImagePagerAdapter(ActivityIAPBase ac, int[] imageids) {
		super();
		
		this.activity = ac;
		
		inflater = ac.getLayoutInflater();
		
		this.imageids = imageids;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// The object is the slide layout returned by instantiateItem, so it can be removed
		// directly.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null id array gives zero slides instead of failing.
		return imageids == null ? 0 : imageids.length;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		
		View imageLayout = inflater.inflate(tv.bellalia.cn.R.layout.item_pager_slide, view, false);
		assert imageLayout != null;
		ImageView image = (ImageView) imageLayout.findViewById(tv.bellalia.cn.R.id.pagerimage);
		
		image.setImageResource(imageids[position]);
		
		view.addView(imageLayout, 0);
		
		// Each slide gets its own position so the listener can tell whether it is the last slide.
		image.setOnClickListener(new PagerClickListener(this, position));
		
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the slide view itself as the page key.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
