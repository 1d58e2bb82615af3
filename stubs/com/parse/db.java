/*
 * Stand-in for the Parse installation (the Parse server is not rebuilt), under the name the code
 * calls: c() is the current installation, b(key, value) puts a field, y() saves in the
 * background. Fields are kept on the device only.
 */
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class db {
	private static final db current = new db();
	private final Map<String, Object> fields = new HashMap<String, Object>();

	public static db c() {
		return current;
	}

	public synchronized void b(String key, Object value) {
		fields.put(key, value);
	}

	public synchronized void y() {
		Log.d("ParseInstallation", "save " + fields);
	}
}
