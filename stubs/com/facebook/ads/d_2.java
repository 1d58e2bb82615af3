package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdListener (Facebook Audience Network 4.x, not rebuilt), under
 * the name the code calls.
 */
public interface d_2 {
	void onError(a_2 ad, c_2 error);

	void onAdLoaded(a_2 ad);

	void onAdClicked(a_2 ad);
}
