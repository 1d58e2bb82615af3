package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad (Facebook Audience Network 4.x, not rebuilt), under the name
 * the code calls: any ad that reports to a d_2 listener.
 */
public interface a_2 {
}
