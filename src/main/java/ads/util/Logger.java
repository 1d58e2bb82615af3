package ads.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes the ad code's messages to android.util.Log under one tag.
 */
public class Logger {
	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The message is prefixed with the package of the app that logs it.
	 */
	public void e(Context context, String msg) {
		Log.e(tag, (context == null ? "" : context.getPackageName() + ": ") + msg);
	}

	/**
	 * level "inf" logs at INFO, anything else at DEBUG.
	 */
	public void log(String level, String msg) {
		Log.println("inf".equals(level) ? Log.INFO : Log.DEBUG, tag, msg);
	}

	public void logException(Throwable e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}

	public void logError(String msg) {
		Log.e(tag, msg);
	}

	public void logInfo(String msg) {
		Log.i(tag, msg);
	}
}
