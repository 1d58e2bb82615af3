/*
 * Receives the download callbacks for one task. It shows, updates and cancels that task's
 * notification through the owning `ResourceDownloader`. When a download finishes, or fails because
 * the file already exists, it sends the `File` to the downloader's main-looper handler. The
 * handler's message code is picked from the task's type.
 */
package ads.interstitial;

import android.app.Notification;
import android.os.Message;

import java.io.File;

import ads.download.DownloadErrorType;
import ads.download.DownloadException;
import ads.download.DownloadListener;

class DownloadTaskListener implements DownloadListener {

	/**
	 * Also used as the notification id, so cancel and notify refer to the same notification.
	 */
	int taskId;
	String fileName;
	/**
	 * Stays null until `onStart`. `updateNotification` skips a null notification, so a progress
	 * callback arriving first does nothing.
	 */
	Notification notification;
	String type;
	final ResourceDownloader downloader;
	

	public DownloadTaskListener(ResourceDownloader downloader,int taskId,String fileName, String type) {
		this.downloader = downloader;
		this.taskId = taskId;
		this.fileName = fileName;
		this.type = type;
	}

	@Override
	public void onComplete(String fetchUrl, String filePath, File file) {

		// The manager is created lazily by `showNotification`, so it is null if no download has
		// started yet.
		if (null != downloader.notificationManager) {
			downloader.notificationManager.cancel(taskId);
		}

		// A message is posted only for a regular file. It is handled on the main thread. Type "0"
		// (case-insensitive) gives code 0, and any other type, null included, gives 1.
		if (file.isFile()) {

			Message msg = downloader.handler.obtainMessage();

			msg.obj = file;

			if ("0".equalsIgnoreCase(type)) {
				msg.what = 0;
			} else {
				msg.what = 1;
			}

			downloader.handler.sendMessage(msg);

		}

	}

	@Override
	public void onStart(String fetchUrl) {
		notification = downloader.showNotification(taskId, fileName);
	}

	@Override
	public void onProgress(long size, long total) {
		downloader.updateNotification(notification, taskId, fileName,
				downloader.formatProgress(size, total));
	}

	@Override
	public void onError(DownloadException e) {
		ResourceDownloader.LOG.e("action fetch error :" + e.getErrorMessage());

		if (null != downloader.notificationManager) {
			downloader.notificationManager.cancel(taskId);
		}

		DownloadErrorType errorType = e.getErrorType();
		// Only the existing-file error reaches the handler, with code 2 or 3. Every other error is
		// just logged and its notification cancelled.
		if (DownloadErrorType.DOWNLOADFILE_EXISTING == errorType) {

			File file = e.getFile();

			if (file.isFile()) {

				Message msg = downloader.handler.obtainMessage();

				msg.obj = file;

				if ("0".equalsIgnoreCase(type)) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}

				downloader.handler.sendMessage(msg);

			}

		}

	}

}
