package tv.bellalia;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.c.a.b.a.a_2;
import com.c.a.b.a.j;

import tv.bellalia.view.ToastCustomed;

/**
 * Shows the page's spinner while an image loads and hides it on both success and failure. A
 * failure also shows a short toast.
 */
class ActivityMain$ImagePagerAdapter$1 extends j {

	final ActivityMain$ImagePagerAdapter adapter;
	final ProgressBar spinner;

	 ActivityMain$ImagePagerAdapter$1(ActivityMain$ImagePagerAdapter adapter1, ProgressBar progressbar) {
		super();
		adapter = adapter1;
		spinner = progressbar;
	}

	public void onLoadingStarted(String s, View view) {
		spinner.setVisibility(View.VISIBLE);
	}

	public void onLoadingFailed(String s, View view, a_2 failreason) {
		ToastCustomed.makeText(adapter.activity, "Image loading error", Toast.LENGTH_SHORT).show();
		spinner.setVisibility(View.GONE);
	}

	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		spinner.setVisibility(View.GONE);
	}
}
