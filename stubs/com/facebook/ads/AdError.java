package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError (Facebook Audience Network 4.x, not rebuilt): handed to
 * AdListener.onError when no ad loads.
 */
public class AdError {
}
