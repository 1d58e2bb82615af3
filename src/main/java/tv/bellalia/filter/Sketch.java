package tv.bellalia.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Sketch {

	public static final Bitmap changeToSketch(Bitmap bitmap) {
		return (changeToSketch(bitmap, 5, 110));
	}

	public static final Bitmap changeToSketch(Bitmap bitmap, int power, int offset) {

		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		Bitmap localBitmap = Bitmap.createBitmap(mWidth, mHeight,
				bitmap.getConfig());
		int[][] arrayOfInt = new int[3][3];
		for (int i = 0; i < mHeight - 2; i++) {
			for (int j = 0; j < mWidth - 2; j++) {
				for (int k = 0; k < 3; k++) {
					for (int m = 0; m < 3; m++) {
						arrayOfInt[k][m] = bitmap.getPixel(j + k, i + m);
					}
				}
				int i1 = Color.alpha(arrayOfInt[1][1]);
				int i2 = power * Color.red(arrayOfInt[1][1])
						- Color.red(arrayOfInt[0][0]) - Color.red(arrayOfInt[0][2])
						- Color.red(arrayOfInt[2][0])
						- Color.red(arrayOfInt[2][2]);
				int i3 = power * Color.green(arrayOfInt[1][1])
						- Color.green(arrayOfInt[0][0])
						- Color.green(arrayOfInt[0][2])
						- Color.green(arrayOfInt[2][0])
						- Color.green(arrayOfInt[2][2]);
				int i4 = power * Color.blue(arrayOfInt[1][1])
						- Color.blue(arrayOfInt[0][0])
						- Color.blue(arrayOfInt[0][2])
						- Color.blue(arrayOfInt[2][0])
						- Color.blue(arrayOfInt[2][2]);
				int i5 = offset + i2;
				if (i5 < 0)
					i5 = 0;
				else if (i5 > 255)
					i5 = 255;
				int i6 = offset + i3;
				if (i6 < 0)
					i6 = 0;
				else if (i6 > 255)
					i6 = 255;
				int i7 = offset + i4;
				if (i7 < 0)
					i7 = 0;
				else if (i7 > 255)
					i7 = 255;
				localBitmap.setPixel(j + 1, i + 1, Color.argb(i1, i5, i6, i7));
			}
		}
		return (localBitmap);
	}
}
