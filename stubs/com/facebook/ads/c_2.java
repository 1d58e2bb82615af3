package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError (Facebook Audience Network 4.x, not rebuilt), under the
 * name the code calls: handed to d_2.onError when no ad loads.
 */
public class c_2 {
}
