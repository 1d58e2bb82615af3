package ads.download;

import java.io.File;

/**
 * Told about one download, on the thread that runs it.
 */
public interface DownloadListener {

	void onStart(String url);

	void onProgress(long size, long total);

	void onComplete(String url, String filePath, File file);

	void onError(DownloadException e);
}
