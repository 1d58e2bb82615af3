package com.facebook.ads;

/**
 * Stand-in for Audience Network's NativeAd.Image (Facebook Audience Network 4.x, not rebuilt),
 * under the name the code calls: an ad image; no ad is ever loaded here, so it has no URL.
 */
public class m {
	public String a() {
		return null;
	}
}
