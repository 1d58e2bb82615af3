package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push messaging service base class (the push servers are not rebuilt). Each
 * start command carries one message in the intent's extras; it is handed to onMessageReceived
 * and the service stops once it is done.
 */
public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
