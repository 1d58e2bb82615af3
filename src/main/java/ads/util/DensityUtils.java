package ads.util;

import android.content.Context;

public class DensityUtils {

	/**
	 * Rounds to the nearest pixel: 5 dp at density 1.5 gives 8 px.
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
