package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdSettings (Facebook Audience Network 4.x, not rebuilt):
 * registering a test device changes nothing, since no ad is loaded.
 */
public class AdSettings {
	public static void addTestDevice(String deviceIdHash) {
	}
}
