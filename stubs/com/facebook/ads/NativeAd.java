package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for Audience Network's NativeAd (Facebook Audience Network 4.x, not rebuilt): it loads
 * nothing and tells its listener, on the main thread, that no ad was filled, so the caller's
 * fallback runs. With no ad loaded, its texts and images are null.
 */
public class NativeAd implements Ad {
	/**
	 * Stand-in for NativeAd.Image: an ad image; no ad is ever loaded here, so it has no URL.
	 */
	public static class Image {
		public String getUrl() {
			return null;
		}
	}

	private AdListener listener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onError(NativeAd.this, new AdError());
			}
		});
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String g() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public String i() {
		return null;
	}

	public String j() {
		return null;
	}

	public void registerViewForInteraction(View view) {
	}

	/** Nothing to show without a loaded ad. */
	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}
}
