/*
 * Starts a file download from a `Uri` whose query holds `url`, `name` and `rt`. It picks the
 * target folder and file name, then hands the download to `DownloadManager` with a
 * `DownloadTaskListener`. While the download runs, it shows a progress notification. When it ends,
 * it shows a dialog on the main thread. The notification manager, the task counter and the handler
 * are shared by every download made through one instance.
 */
package ads.interstitial;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import ads.download.DownloadManager;
import ads.interstitial.service.DownloadService;
import ads.util.CommonUtils;
import ads.util.DialogUtils;
import ads.util.FileNameUtils;
import ads.util.Logger;

public class ResourceDownloader {

	Context context;
	/**
	 * Package-visible so `DownloadTaskListener` logs through the same logger.
	 */
	static Logger LOG = new Logger(DownloadService.class.getSimpleName());

	NotificationManager notificationManager;

	/**
	 * Post-incremented per download, so the first task gets notification id 0, the next 1, and so
	 * on.
	 */
	private int downloadCount = 0;

	/**
	 * Both folders are fixed once, when the class loads, from the external storage root.
	 */
	public final static String picturePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Pictures";
	public final static String resourcePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Resource";

	public ResourceDownloader(Context context) {
		this.context = context;
	}

	public void download(Uri uri) {

		if (null != uri) {

			String param = uri.getEncodedQuery();

			HashMap<String, String> paramMap = CommonUtils.parseQuery(param);

			String fetchUrl = paramMap.get("url");

			// A missing or empty `url` ends the request without starting anything.
			if (TextUtils.isEmpty(fetchUrl)) {
				LOG.e("fetchUrl is null");
				return;
			}

			String fileName = paramMap.get("name");
			String rt = paramMap.get("rt");

			String dir = null;

			// rt "0" saves a picture, any other value a generic resource
			if ("0".equalsIgnoreCase(rt)) {

				dir = picturePath;

				// With no name given, one is derived from the URL and ".jpg" is appended.
				if (TextUtils.isEmpty(fileName)) {
					fileName = FileNameUtils.toFileName(fetchUrl);
					fileName = fileName + ".jpg";
				}

				// Rejects names that resolve outside the pictures folder, such as "../x.jpg".
				if (!isInsideDir(dir, fileName)) {
					LOG.e("invalid file name");
					return;
				}

			} else {
				dir = resourcePath;
				// Resource downloads never pass the caller's name on: they take the URL's.
				fileName = DownloadManager.fileName(fetchUrl);
			}
			
			DownloadManager downloadManager = DownloadManager.getInstance();
			downloadManager.download(context, fetchUrl, dir, fileName, false, null, rt,
					new DownloadTaskListener(this,downloadCount++,fileName,rt));

		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator after `base` stops a sibling
	 * such as "/Pictures2/a" from passing the prefix check. A name that resolves to the folder
	 * itself, such as ".", also fails. An I/O error counts as outside.
	 */
	private static boolean isInsideDir(String dir, String fileName) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * For example, size 512 of total 2048 gives "25%", and 1 of 3 truncates to "33%". Size at or
	 * above total gives "100%". A zero or negative size or total gives "0%".
	 */
	public String formatProgress(long size, long total) {

		int progress = 0;

		if (0 < size && 0 < total) {
			if (size >= total) {
				progress = 100;
			} else {
				progress = (int) (size / (double) total * 100);
			}
		}

		return progress + "%";
	}

	@SuppressWarnings("deprecation")
	Notification showNotification(int taskId, String fileName) {

		@SuppressWarnings("deprecation")
		Notification notificaion = new Notification();
		notificaion.icon = android.R.drawable.stat_sys_download;
		notificaion.tickerText = fileName + "开始下载";

		notificaion.setLatestEventInfo(context, fileName + "正在下载，请稍候...",
				"", null);

		// The manager is created on the first notification. Callers must therefore null-check it
		// before cancelling.
		if (null == notificationManager) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		notificationManager.notify(taskId, notificaion);

		return notificaion;

	}

	final void updateNotification(Notification notification, int taskId,
			String fileName, String formatProgress) {

		// Does nothing until `showNotification` has run for this task.
		if (null != notificationManager && null != notification) {

			notification.setLatestEventInfo(context, fileName + "正在下载", "已下载"
					+ formatProgress, null);

			notificationManager.notify(taskId, notification);

		}

	}
	
	// what: 0 picture saved, 1 resource saved, 2 picture already exists, 3 resource already exists
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// Every code sends a `File` in `obj`. Codes 0 and 2 also scan the file so the picture
			// appears in the gallery. Unknown codes are ignored.
			File file = (File) msg.obj;

			switch (msg.what) {

			case 0: {
				CommonUtils.scanFile(file.getAbsolutePath(), context);
				DialogUtils.showMessage(context, "图片已保存，请查看系统相册", "图片路径："
						+ file.getAbsolutePath() + "！");
			}
				break;

			case 1: {
				DialogUtils.showMessage(context, "下载完成", "资源路径："
						+ file.getAbsolutePath() + "！");
			}
				break;

			case 2: {
				CommonUtils.scanFile(file.getAbsolutePath(), context);
				DialogUtils.showMessage(context, "图片已存在，请查看系统相册", "图片路径："
						+ file.getAbsolutePath() + "！");
			}
				break;

			case 3: {
				DialogUtils.showMessage(context, "资源已存在", "资源路径："
						+ file.getAbsolutePath() + "！");
			}
				break;

				
			}
		}

	};

}
