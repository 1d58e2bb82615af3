package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for Audience Network's AdChoicesView (Facebook Audience Network 4.x, not rebuilt),
 * under the name the code calls: an empty view for a native ad.
 */
public class b_2 extends LinearLayout {
	public b_2(Context context, l nativeAd) {
		super(context);
	}
}
