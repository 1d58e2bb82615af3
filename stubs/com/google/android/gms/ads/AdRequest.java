package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest (Google Mobile Ads, not rebuilt): a request that is built and
 * handed to an ad, which loads nothing.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
