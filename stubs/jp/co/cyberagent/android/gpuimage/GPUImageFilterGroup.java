// Stand-in for GPUImage's GPUImageFilterGroup: applies its filters in the
// order they were added, in plain Java.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;

public class GPUImageFilterGroup extends GPUImageFilter {

	private final ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

	public void addFilter(GPUImageFilter filter) {
		filters.add(filter);
	}

	@Override
	void apply(int[] pixels, int w, int h) {
		for (GPUImageFilter f : filters) {
			f.apply(pixels, w, h);
		}
	}
}
