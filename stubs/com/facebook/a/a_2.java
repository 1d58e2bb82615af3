/*
 * Stand-in for Facebook's app events logger, under the name the code calls: a(context) marks the
 * app active, b(context) inactive. Nothing is sent.
 */
package com.facebook.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
	public static void a(Context context) {
		Log.d("AppEvents", "activate " + context.getClass().getName());
	}

	public static void b(Context context) {
		Log.d("AppEvents", "deactivate " + context.getClass().getName());
	}
}
