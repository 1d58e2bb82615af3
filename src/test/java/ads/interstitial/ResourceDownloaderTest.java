package ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import ads.interstitial.service.DownloadService;
import tv.bellalia.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ResourceDownloaderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/** The notification's text while the server is asked for the file. */
	private final AtomicReference<CharSequence> notice = new AtomicReference<>();
	private LoopbackServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets its own empty folder on a fresh port. The hook reads the first
		// notification, so it fails if the service has not posted one before it requests the file.
		server = new LoopbackServer(Files.createTempDirectory("ad-files").toFile(),
				() -> notice.set(shadowOf(notifications).getAllNotifications().get(0).tickerText));
	}

	@After
	public void stopServer() {
		server.close();
	}

	/** Starts the DownloadService as the ad's download link does, with its rt and name parameters. */
	private void download(String params, String name) {
		Intent intent = new Intent(app, DownloadService.class)
				.setData(Uri.parse("ad://download?" + params + "&url=" + Uri.encode(server.url + "/files/" + name)));
		// The result arrives after startCommand returns, so each test awaits it on the main
		// looper.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void resourceEndsInItsFile() throws Exception {
		Files.writeString(new File(server.folder, "pack-1.zip").toPath(), "level pack");
		// The name parameter is not used for rt=1: the assertions expect the file under the name
		// taken from the url.
		download("rt=1&name=other", "pack-1.zip");
		LoopbackServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		File saved = new File(ResourceDownloader.resourcePath, "pack-1.zip");
		assertEquals("level pack", Files.readString(saved.toPath()));
		assertEquals("pack-1.zip开始下载", notice.get().toString());
		// By the time the dialog appears, the download notification has been removed.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载完成", shadowOf(dialog).getTitle().toString());
		assertEquals("资源路径：" + saved.getAbsolutePath() + "！", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void pictureAskedForTwiceIsFoundTheSecondTimeWithOneGalleryEntry() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(server.folder, "photo-1.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		download("rt=0&name=photo-1.png", "photo-1.png");
		LoopbackServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图片已保存，请查看系统相册", shadowOf(saved).getTitle().toString());

		download("rt=0&name=photo-1.png", "photo-1.png");
		// The first dialog stays the latest until the second download ends, so this waits for one
		// that is different from it.
		LoopbackServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != saved);
		File picture = new File(ResourceDownloader.picturePath, "photo-1.png");
		AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图片已存在，请查看系统相册", shadowOf(exists).getTitle().toString());
		assertEquals("图片路径：" + picture.getAbsolutePath() + "！", shadowOf(exists).getMessage().toString());
		try (Cursor entries = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + " = ?", new String[] { picture.getAbsolutePath() }, null)) {
			// A single row for the path shows that the second request did not insert the picture
			// into MediaStore again.
			assertEquals(1, entries.getCount());
		}
	}

	@Test
	public void httpErrorLeavesNoFile() throws Exception {
		download("rt=1&name=other", "missing-1.zip");
		// A 404 brings no dialog, so the test waits until the notification has been posted (notice
		// is set) and then removed.
		LoopbackServer.await(() -> notice.get() != null && shadowOf(notifications).getAllNotifications().isEmpty());

		assertFalse(new File(ResourceDownloader.resourcePath, "missing-1.zip").exists());
		// No partial .part file is left behind either.
		assertFalse(new File(ResourceDownloader.resourcePath, "missing-1.zip.part").exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
