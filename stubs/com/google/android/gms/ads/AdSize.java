package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize (Google Mobile Ads, not rebuilt): the banner size the code asks for.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
