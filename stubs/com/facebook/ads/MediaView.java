package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Audience Network's MediaView (Facebook Audience Network 4.x, not rebuilt): the view
 * a layout holds for a native ad's cover; it shows nothing.
 */
public class MediaView extends FrameLayout {
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNativeAd(NativeAd nativeAd) {
	}

	public void setAutoplay(boolean autoplay) {
	}
}
