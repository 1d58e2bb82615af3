package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for Audience Network's AdChoicesView (Facebook Audience Network 4.x, not rebuilt): an
 * empty view for a native ad.
 */
public class AdChoicesView extends LinearLayout {
	public AdChoicesView(Context context, NativeAd nativeAd) {
		super(context);
	}
}
