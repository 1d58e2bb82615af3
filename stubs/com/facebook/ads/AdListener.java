package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdListener (Facebook Audience Network 4.x, not rebuilt).
 */
public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
