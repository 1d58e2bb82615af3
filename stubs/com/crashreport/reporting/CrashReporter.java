package com.crashreport.reporting;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service (not rebuilt): the code hands it caught exceptions,
 * and here they are written to the log instead of being sent to a server.
 */
public class CrashReporter {
	public static void logException(Throwable e) {
		Log.e("CrashReporter", "caught exception", e);
	}
}
