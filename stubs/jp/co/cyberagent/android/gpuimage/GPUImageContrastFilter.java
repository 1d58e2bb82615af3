// Stand-in for GPUImage's GPUImageContrastFilter, in plain Java: each colour
// (0..1) becomes (c - 0.5) * contrast + 0.5 (contrast 0..4, default 1.2). Alpha is kept.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

	private float contrast = 1.2f;

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}

	@Override
	void apply(int[] pixels, int w, int h) {
		int[] lut = new int[256];
		for (int v = 0; v < 256; v++) {
			lut[v] = clamp(((v / 255.0 - 0.5) * contrast + 0.5) * 255);
		}
		for (int p = 0; p < pixels.length; p++) {
			int c = pixels[p];
			pixels[p] = (c & 0xFF000000) | (lut[(c >> 16) & 0xFF] << 16) | (lut[(c >> 8) & 0xFF] << 8) | lut[c & 0xFF];
		}
	}
}
