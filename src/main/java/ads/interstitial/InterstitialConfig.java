package ads.interstitial;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Settings of one interstitial as InterstitialDialog reads them. Sizes and offsets are in pixels,
 * times in milliseconds. Unset, the ad fills the screen with a 48 px close button over its
 * top-right corner, shown at once, and the ad stays until closed.
 */
class InterstitialConfig {

	interface AdListener {
		void onShown();

		void onClosed();

		void onMinTimeReached();
	}

	interface DismissListener {
		void onDismissed();
	}

	Context context;

	boolean hasBackgroundColor;
	int backgroundColor;
	int adBackgroundColor;

	int adWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
	int adHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
	boolean alignLeft;
	boolean alignTop;
	boolean alignRight;
	boolean alignBottom;
	boolean hasPadding;

	/**
	 * "triangle" puts the close button over the ad's top-right corner; any other style places
	 * it by closeButtonOffset (x, y) from the ad's top-left corner.
	 */
	String closeButtonStyle = "triangle";
	boolean showCloseButton = true;
	int closeButtonWidth = 48;
	int closeButtonHeight = 48;
	int[] closeButtonOffset = { 0, 0 };

	boolean autoClose;
	long autoCloseDelay;
	boolean hasMinDisplayTime;
	long minDisplayTime;

	AdListener adListener;
	DismissListener dismissListener;
}
