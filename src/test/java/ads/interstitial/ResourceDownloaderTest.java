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
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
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
		server = new LoopbackServer(Files.createTempDirectory("ad-files").toFile(),
				() -> notice.set(shadowOf(notifications).getAllNotifications().get(0).tickerText));
	}

	@After
	public void stopServer() {
		server.close();
	}

	/** Starts the DownloadService as the ad's download link does. */
	private void download(String name) {
		Intent intent = new Intent(app, DownloadService.class)
				.setData(Uri.parse("ad://download?rt=1&name=other&url=" + Uri.encode(server.url + "/files/" + name)));
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void resourceEndsInItsFile() throws Exception {
		Files.writeString(new File(server.folder, "pack-1.zip").toPath(), "level pack");
		download("pack-1.zip");
		LoopbackServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		File saved = new File(ResourceDownloader.resourcePath, "pack-1.zip");
		assertEquals("level pack", Files.readString(saved.toPath()));
		assertEquals("pack-1.zip开始下载", notice.get().toString());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载完成", shadowOf(dialog).getTitle().toString());
		assertEquals("资源路径：" + saved.getAbsolutePath() + "！", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void httpErrorLeavesNoFile() throws Exception {
		download("missing-1.zip");
		LoopbackServer.await(() -> notice.get() != null && shadowOf(notifications).getAllNotifications().isEmpty());

		assertFalse(new File(ResourceDownloader.resourcePath, "missing-1.zip").exists());
		assertFalse(new File(ResourceDownloader.resourcePath, "missing-1.zip.part").exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
