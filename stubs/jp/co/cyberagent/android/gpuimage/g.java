// Stand-in for GPUImage's GPUImageFilterGroup (obfuscated name g): applies its filters in the
// order they were added, in plain Java.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;

public class g extends GPUImageFilter {

	private final ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

	/** addFilter */
	public void a(GPUImageFilter filter) {
		filters.add(filter);
	}

	@Override
	void apply(int[] pixels, int w, int h) {
		for (GPUImageFilter f : filters) {
			f.apply(pixels, w, h);
		}
	}
}
