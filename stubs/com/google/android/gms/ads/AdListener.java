package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (Google Mobile Ads, not rebuilt): the ad callbacks, empty by
 * default.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}
}
