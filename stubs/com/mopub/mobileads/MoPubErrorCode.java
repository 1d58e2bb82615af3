package com.mopub.mobileads;

/**
 * Stand-in for MoPub's MoPubErrorCode (MoPub SDK, not rebuilt): why an ad did not load.
 */
public enum MoPubErrorCode {
	NO_FILL
}
