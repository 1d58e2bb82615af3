/*
 * Stand-in for Facebook's app events logger (AppEventsLogger of the Facebook SDK, not rebuilt):
 * activateApp(context) marks the app active, deactivateApp(context) inactive. Nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.d("AppEvents", "activate " + context.getClass().getName());
	}

	public static void deactivateApp(Context context) {
		Log.d("AppEvents", "deactivate " + context.getClass().getName());
	}
}
