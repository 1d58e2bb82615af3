package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push messaging service base class (the push servers are not rebuilt). As in
 * the library, a message is delivered by starting the service with the action
 * com.google.firebase.MESSAGING_EVENT (the service's intent filter), the message in the intent's
 * extras; a plain message ("message_type" absent or "gcm") is handed to onMessageReceived, other
 * actions and types are dropped, and the service stops once it is done.
 */
public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null) {
			String type = intent.getStringExtra("message_type");
			if (type == null || "gcm".equals(type)) {
				onMessageReceived(new RemoteMessage(intent.getExtras()));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
