package ads.download;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.util.FileNameUtils;
import ads.util.Logger;

/**
 * Runs downloads one after another on a background thread and saves each into a directory.
 */
public class DownloadManager {
	private static final Logger LOG = new Logger(DownloadManager.class.getSimpleName());
	private static DownloadManager instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * The name a download of url is saved under when it is given none: the last segment of the URL
	 * path, or the hashed URL when that segment is empty, "." or "..".
	 */
	public static String fileName(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			name = FileNameUtils.toFileName(url);
		}
		return name;
	}

	/**
	 * Saves url as dir/fileName, or dir/fileName(url) when fileName is null. An existing file is
	 * reported as DOWNLOADFILE_EXISTING unless overwrite is set. headers, when given, go with the request.
	 * The data goes to a ".part" file first, which is renamed when complete.
	 */
	public void download(Context context, final String url, final String dir, final String fileName,
			final boolean overwrite, final Map<String, String> headers, final String tag,
			final DownloadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String name = fileName == null ? fileName(url) : fileName;
				File file = new File(dir, name);
				if (file.exists() && !overwrite) {
					listener.onError(new DownloadException(DownloadErrorType.DOWNLOADFILE_EXISTING, file + " exists", file));
					return;
				}
				LOG.logInfo("download " + tag + " " + url + " -> " + file);
				listener.onStart(url);
				File part = new File(dir, name + ".part");
				HttpURLConnection connection = null;
				try {
					file.getParentFile().mkdirs();
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							connection.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					int code = connection.getResponseCode();
					if (code < 200 || code > 299) {
						listener.onError(new DownloadException(DownloadErrorType.HTTP_ERROR, "HTTP " + code, file));
						return;
					}
					long total = connection.getContentLengthLong();
					long size = 0;
					long reported = -1;
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							size += n;
							// Reported once per percent, or per 64 KB when the length is unknown.
							long step = total > 0 ? size * 100 / total : size >> 16;
							if (step != reported) {
								reported = step;
								listener.onProgress(size, total);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (file.exists()) {
						file.delete();
					}
					if (!part.renameTo(file)) {
						throw new IOException("cannot rename " + part + " to " + file);
					}
					listener.onComplete(url, file.getAbsolutePath(), file);
				} catch (IOException e) {
					part.delete();
					listener.onError(new DownloadException(DownloadErrorType.IO_ERROR, String.valueOf(e.getMessage()), file));
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}
}
