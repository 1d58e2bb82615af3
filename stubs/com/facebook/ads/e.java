package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdSettings (Facebook Audience Network 4.x, not rebuilt), under
 * the name the code calls: registering a test device changes nothing, since no ad is loaded.
 */
public class e {
	public static void a(String deviceIdHash) {
	}
}
