// Stand-in for GPUImage's GPUImageGaussianBlurFilter, at its default size:
// a 5-tap Gaussian (1 4 6 4 1) / 16 across, then down, in plain Java. Alpha is kept.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

	private static final int[] KERNEL = {1, 4, 6, 4, 1};

	@Override
	void apply(int[] pixels, int w, int h) {
		pass(pixels, w, h, 1, 0);
		pass(pixels, w, h, 0, 1);
	}

	private void pass(int[] pixels, int w, int h, int dx, int dy) {
		int[] src = pixels.clone();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, gr = 0, b = 0;
				for (int k = -2; k <= 2; k++) {
					int sx = Math.min(w - 1, Math.max(0, x + k * dx));
					int sy = Math.min(h - 1, Math.max(0, y + k * dy));
					int c = src[sy * w + sx];
					int wt = KERNEL[k + 2];
					r += ((c >> 16) & 0xFF) * wt;
					gr += ((c >> 8) & 0xFF) * wt;
					b += (c & 0xFF) * wt;
				}
				pixels[y * w + x] = (src[y * w + x] & 0xFF000000) | ((r / 16) << 16) | ((gr / 16) << 8) | (b / 16);
			}
		}
	}
}
