/*
 * Stand-in for the Parse installation, ParseInstallation of the Parse SDK (the Parse server is not
 * rebuilt): getCurrentInstallation() is the current installation, put(key, value) puts a field,
 * saveInBackground() saves in the background. Fields are kept on the device only.
 */
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {
	private static final ParseInstallation current = new ParseInstallation();
	private final Map<String, Object> fields = new HashMap<String, Object>();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public synchronized void put(String key, Object value) {
		fields.put(key, value);
	}

	public synchronized void saveInBackground() {
		Log.d("ParseInstallation", "save " + fields);
	}
}
