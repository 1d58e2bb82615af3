// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), whose filters run as OpenGL shaders:
// here each filter is computed in plain Java on the pixels of a Bitmap. The common base of the filters.
package jp.co.cyberagent.android.gpuimage;

public abstract class GPUImageFilter {

	/** Filters pixels (ARGB, row by row, w x h) in place. */
	abstract void apply(int[] pixels, int w, int h);

	static int clamp(double v) {
		return v < 0 ? 0 : (v > 255 ? 255 : (int) (v + 0.5));
	}
}
