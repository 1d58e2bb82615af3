package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a received push message, read from the extras it arrives in: "from" is the
 * sender, "gcm.notification.body" the body of its notification part (none without it), and every
 * other string extra is a data entry, except the library's own ("google.*", "gcm.*",
 * "message_type", "collapse_key").
 */
public class RemoteMessage {
	private final String from;
	private final Notification notification;
	private final Map<String, String> data = new HashMap<String, String>();

	public RemoteMessage(Bundle extras) {
		from = extras.getString("from");
		String body = extras.getString("gcm.notification.body");
		notification = body == null ? null : new Notification(body);
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String && !"from".equals(key) && !key.startsWith("gcm.") && !key.startsWith("google.")
					&& !"message_type".equals(key) && !"collapse_key".equals(key)) {
				data.put(key, (String) value);
			}
		}
	}

	public String getFrom() {
		return from;
	}

	public Notification getNotification() {
		return notification;
	}

	public Map<String, String> getData() {
		return data;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
