package ads.interstitial;

import android.content.Context;

/**
 * Settings of one interstitial as InterstitialDialog reads them. Sizes and offsets are in pixels,
 * times in milliseconds.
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

	int adWidth;
	int adHeight;
	boolean alignLeft;
	boolean alignTop;
	boolean alignRight;
	boolean alignBottom;
	boolean hasPadding;

	/**
	 * "triangle" puts the close button over the ad's top-right corner; any other style places
	 * it by closeButtonOffset (x, y) from the ad's top-left corner.
	 */
	String closeButtonStyle;
	boolean showCloseButton;
	int closeButtonWidth;
	int closeButtonHeight;
	int[] closeButtonOffset;

	boolean autoClose;
	long autoCloseDelay;
	boolean hasMinDisplayTime;
	long minDisplayTime;

	AdListener adListener;
	DismissListener dismissListener;
}
