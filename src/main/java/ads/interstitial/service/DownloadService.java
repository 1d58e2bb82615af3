package ads.interstitial.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ads.interstitial.ResourceDownloader;

/**
 * Starts the download that the intent's data URI describes (its query carries url, name and rt,
 * as ResourceDownloader reads them). Nothing binds to it.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			new ResourceDownloader(this).download(intent.getData());
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
