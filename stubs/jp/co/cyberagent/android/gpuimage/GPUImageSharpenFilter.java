// Stand-in for GPUImage's GPUImageSharpenFilter, in plain Java: each colour is
// c * (1 + 4s) - s * (its four neighbours), s the sharpness (-4..4, default 0). Alpha is kept.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

	private float sharpness = 0f;

	public void setSharpness(float sharpness) {
		this.sharpness = sharpness;
	}

	@Override
	void apply(int[] pixels, int w, int h) {
		if (sharpness == 0f) {
			return;
		}
		int[] src = pixels.clone();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = src[y * w + x];
				int l = src[y * w + Math.max(0, x - 1)];
				int r = src[y * w + Math.min(w - 1, x + 1)];
				int u = src[Math.max(0, y - 1) * w + x];
				int d = src[Math.min(h - 1, y + 1) * w + x];
				int out = c & 0xFF000000;
				for (int shift = 16; shift >= 0; shift -= 8) {
					int sum = ((l >> shift) & 0xFF) + ((r >> shift) & 0xFF) + ((u >> shift) & 0xFF) + ((d >> shift) & 0xFF);
					out |= clamp(((c >> shift) & 0xFF) * (1 + 4 * sharpness) - sharpness * sum) << shift;
				}
				pixels[y * w + x] = out;
			}
		}
	}
}
