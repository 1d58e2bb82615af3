package tv.bellalia;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Replaces the default slide between preview pages with a cross-fade in place.
 */
public class ActivityMain$PreviewPageTransformer implements ViewPager.PageTransformer {
	final ActivityMain activity;

	public ActivityMain$PreviewPageTransformer(ActivityMain the_activity) {
		activity = the_activity;
	}

	@SuppressLint("NewApi")
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 0) { // [-1,0]
			// This page is moving out to the left.
			// Counteract the default slide transition
			view.setAlpha(1 + position);
			// Shifting by -position × width cancels the slide. For example, at position -0.25 on a
			// 400px page, alpha is 0.75 and the page shifts +100px.
			view.setTranslationX(pageWidth * -position);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) { // (0,1]
			// This page is moving in from the right.
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			view.setScaleX(1);
			view.setScaleY(1);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}

}
