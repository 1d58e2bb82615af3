// Stand-in for GPUImage's GPUImage class: no OpenGL renderer; the filter is
// computed in plain Java on a copy of the image's pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

	private GPUImageFilter filter;
	private Bitmap image;

	public GPUImage(Context context) {
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public void setImage(Bitmap bitmap) {
		this.image = bitmap;
	}

	/** A new bitmap; the image set stays as it is. */
	public Bitmap getBitmapWithFilterApplied() {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		if (filter != null) {
			filter.apply(pixels, w, h);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}
}
