/*
 * Runs each enqueued download on its own thread, with status pending, then running, then
 * successful or failed, and broadcasts ACTION_DOWNLOAD_COMPLETE on the main thread when it ends.
 */
package tv.bellalia.device;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Device stand-in: the phone's download manager, over Robolectric's ShadowDownloadManager. enqueue fetches the
 * request's URL (with its headers) into its destination on a thread of its own, keeps the status and sizes that query
 * answers (pending, running, then successful or failed) and, at the end, sends ACTION_DOWNLOAD_COMPLETE with the
 * download's id to the app.
 */
@Implements(DownloadManager.class)
public class ShadowDownloadManager extends org.robolectric.shadows.ShadowDownloadManager {

	@Override
	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		final long id = super.enqueue(request);
		final ShadowRequest download = Shadow.extract(request);
		download.setStatus(DownloadManager.STATUS_PENDING);
		final Context app = RuntimeEnvironment.getApplication();
		new Thread(() -> {
			download.setStatus(DownloadManager.STATUS_RUNNING);
			try {
				fetch(download);
				download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (IOException e) {
				Log.w("DownloadManager", "download " + id + " failed", e);
				download.setStatus(DownloadManager.STATUS_FAILED);
			}
			new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(
					new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
							.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
		}, "download-" + id).start();
		return id;
	}

	private static void fetch(ShadowRequest download) throws IOException {
		Uri source = download.getUri();
		Uri destination = download.getDestination();
		// With no destination the file goes to the public Downloads folder under the URL's last
		// path segment, unlike the platform, which saves to its shared download cache under a
		// generated name.
		File file = destination != null ? new File(destination.getPath())
				: new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						source.getLastPathSegment());
		file.getParentFile().mkdirs();
		URLConnection connection = new URL(source.toString()).openConnection();
		for (Pair<String, String> header : download.getRequestHeaders())
			connection.addRequestProperty(header.first, header.second);
		download.setTotalSize(connection.getContentLengthLong());
		byte[] buffer = new byte[8192];
		long done = 0;
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				download.setBytesSoFar(done += n);
			}
		}
		download.setTotalSize(done);
	}
}
