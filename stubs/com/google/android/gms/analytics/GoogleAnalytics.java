/*
 * Stand-in for Google Analytics (the analytics service is not rebuilt): trackers keep the hits
 * they are sent, and nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public void enableAutoActivityReports(Application application) {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
