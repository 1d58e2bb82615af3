package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for Audience Network's NativeAd (Facebook Audience Network 4.x, not rebuilt), under the
 * name the code calls: it loads nothing and tells its listener, on the main thread, that no ad was
 * filled, so the caller's fallback runs. With no ad loaded, its texts and images are null.
 */
public class l implements a_2 {
	private d_2 listener;

	public l(Context context, String placementId) {
	}

	/** setAdListener */
	public void a(d_2 listener) {
		this.listener = listener;
	}

	/** loadAd */
	public void b() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onError(l.this, new c_2());
			}
		});
	}

	/** the ad icon */
	public m d() {
		return null;
	}

	/** the cover image */
	public m e() {
		return null;
	}

	/** the title */
	public String f() {
		return null;
	}

	public String g() {
		return null;
	}

	/** the call to action */
	public String h() {
		return null;
	}

	public String i() {
		return null;
	}

	public String j() {
		return null;
	}

	/** registerViewForInteraction */
	public void a(View view) {
	}

	/** downloadAndDisplayImage: nothing to show without a loaded ad */
	public static void a(m image, ImageView imageView) {
	}
}
