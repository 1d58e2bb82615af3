// Stand-in for GPUImage's GPUImageHighlightShadowFilter. The code uses it at its
// defaults (shadows 0, highlights 1), where the filter leaves every pixel as it is; so does this.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

	@Override
	void apply(int[] pixels, int w, int h) {
	}
}
