/*
 * Stand-in for Firebase Analytics (the service is not rebuilt): events are written to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	public static class Param {
		public static final String ITEM_CATEGORY = "item_category";
		public static final String ITEM_NAME = "item_name";
	}

	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		Log.d("FirebaseAnalytics", name + " " + params);
	}
}
