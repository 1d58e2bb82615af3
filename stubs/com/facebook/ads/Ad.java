package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad (Facebook Audience Network 4.x, not rebuilt): any ad that
 * reports to an AdListener.
 */
public interface Ad {
}
