package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdMob's InterstitialAd (Google Mobile Ads, not rebuilt): it loads nothing and tells
 * its listener, on the main thread, that no ad was filled.
 */
public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(3); // no fill
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
