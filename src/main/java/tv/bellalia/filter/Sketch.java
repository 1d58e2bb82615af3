/*
 * Builds a sketch-like copy of a bitmap with a 3x3 edge filter. Each inner pixel's colour is its
 * own channel times power, minus its four diagonal neighbours, plus offset, clamped to 0..255.
 * Alpha is copied from the source pixel.
 */
package tv.bellalia.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Sketch {

	/**
	 * Uses the defaults power 5 and offset 110. On a flat area of channel value 100 this gives
	 * 5*100 - 4*100 + 110 = 210, so flat regions come out lighter.
	 */
	public static final Bitmap changeToSketch(Bitmap bitmap) {
		return (changeToSketch(bitmap, 5, 110));
	}

	public static final Bitmap changeToSketch(Bitmap bitmap, int power, int offset) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The outer one-pixel border is never written and stays as createBitmap left it. Images
		// under 3 pixels wide or high get no pixels written at all.
		Bitmap sketch = Bitmap.createBitmap(width, height,
				bitmap.getConfig());
		int[][] window = new int[3][3];
		for (int i = 0; i < height - 2; i++) {
			for (int j = 0; j < width - 2; j++) {
				for (int k = 0; k < 3; k++) {
					for (int m = 0; m < 3; m++) {
						// k is the x offset and m is the y offset, so window[1][1] is the pixel at
						// (j+1, i+1).
						window[k][m] = bitmap.getPixel(j + k, i + m);
					}
				}
				int alpha = Color.alpha(window[1][1]);
				// If the centre is 200 and all four corners are 50, then 5*200 - 200 = 800, plus
				// 110 gives 910, which the clamp below turns into 255.
				int redEdge = power * Color.red(window[1][1])
						- Color.red(window[0][0]) - Color.red(window[0][2])
						- Color.red(window[2][0])
						- Color.red(window[2][2]);
				int greenEdge = power * Color.green(window[1][1])
						- Color.green(window[0][0])
						- Color.green(window[0][2])
						- Color.green(window[2][0])
						- Color.green(window[2][2]);
				int blueEdge = power * Color.blue(window[1][1])
						- Color.blue(window[0][0])
						- Color.blue(window[0][2])
						- Color.blue(window[2][0])
						- Color.blue(window[2][2]);
				int red = offset + redEdge;
				if (red < 0)
					red = 0;
				else if (red > 255)
					red = 255;
				int green = offset + greenEdge;
				if (green < 0)
					green = 0;
				else if (green > 255)
					green = 255;
				int blue = offset + blueEdge;
				if (blue < 0)
					blue = 0;
				else if (blue > 255)
					blue = 255;
				sketch.setPixel(j + 1, i + 1, Color.argb(alpha, red, green, blue));
			}
		}
		return (sketch);
	}
}
