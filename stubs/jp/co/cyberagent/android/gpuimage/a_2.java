// Stand-in for GPUImage's GPUImage class (obfuscated name a_2): no OpenGL renderer; the filter is
// computed in plain Java on a copy of the image's pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {

	private GPUImageFilter filter;
	private Bitmap image;

	public a_2(Context context) {
	}

	/** setFilter */
	public void a(GPUImageFilter filter) {
		this.filter = filter;
	}

	/** setImage */
	public void a(Bitmap bitmap) {
		this.image = bitmap;
	}

	/** getBitmapWithFilterApplied: a new bitmap; the image set stays as it is. */
	public Bitmap b() {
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
