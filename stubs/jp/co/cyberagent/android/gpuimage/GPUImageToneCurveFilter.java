// Stand-in for GPUImage's GPUImageToneCurveFilter, in plain Java: the RGB
// composite curve through the control points (x, y in 0..1, x ascending), joined by straight lines,
// maps every colour. Without points the curve is the identity. Alpha is kept.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageToneCurveFilter extends GPUImageFilter {

	private PointF[] points = {new PointF(0f, 0f), new PointF(1f, 1f)};

	public void setRgbCompositeControlPoints(PointF[] points) {
		this.points = points;
	}

	@Override
	void apply(int[] pixels, int w, int h) {
		int[] lut = new int[256];
		for (int v = 0; v < 256; v++) {
			double x = v / 255.0;
			double y = x;
			if (x <= points[0].x) {
				y = points[0].y;
			} else if (x >= points[points.length - 1].x) {
				y = points[points.length - 1].y;
			} else {
				for (int n = 1; n < points.length; n++) {
					if (x <= points[n].x) {
						PointF a = points[n - 1];
						PointF b = points[n];
						y = a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
						break;
					}
				}
			}
			lut[v] = clamp(y * 255);
		}
		for (int p = 0; p < pixels.length; p++) {
			int c = pixels[p];
			pixels[p] = (c & 0xFF000000) | (lut[(c >> 16) & 0xFF] << 16) | (lut[(c >> 8) & 0xFF] << 8) | lut[c & 0xFF];
		}
	}
}
