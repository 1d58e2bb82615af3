package ads.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import ads.interstitial.service.DownloadService;
import tv.bellalia.AppTestRunner;

/**
 * What a caller of the ad library does: shows an ad view and closes it, has a resource downloaded
 * with its notification, and posts an event, to a loopback server. Prints what happens.
 * Run: mvn -q test -Dtest=InterstitialExample
 */
@RunWith(AppTestRunner.class)
public class InterstitialExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// 1. An ad view in the interstitial: closable after 2 s.
		InterstitialConfig config = new InterstitialConfig();
		config.context = activity;
		config.adWidth = 300;
		config.adHeight = 250;
		config.adBackgroundColor = Color.WHITE;
		config.hasMinDisplayTime = true;
		config.minDisplayTime = 2000;
		config.adListener = new InterstitialConfig.AdListener() {
			public void onShown() { System.out.println("ad shown"); }
			public void onMinTimeReached() { System.out.println("ad closable"); }
			public void onClosed() { System.out.println("ad closed"); }
		};
		TextView ad = new TextView(activity);
		ad.setText("Your ad here");
		new InterstitialDialog(config).showDialog(ad);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageButton close = find(dialog.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// 2. A resource downloaded by the DownloadService, with its notification.
		File files = Files.createTempDirectory("ad-files").toFile();
		Files.writeString(new File(files, "level-pack.zip").toPath(), "the level pack");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		try (LoopbackServer server = new LoopbackServer(files, () -> System.out.println("notification: "
				+ shadowOf(notifications).getAllNotifications().get(0).tickerText))) {
			String fetch = server.url + "/files/level-pack.zip";
			activity.startService(new Intent(activity, DownloadService.class)
					.setData(Uri.parse("ad://download?rt=1&url=" + Uri.encode(fetch))));
			// Android runs the service the intent names.
			Intent started = shadowOf(activity.getApplication()).getNextStartedService();
			Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
			LoopbackServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + shadowOf(done).getTitle() + " " + shadowOf(done).getMessage());

			// 3. An event posted to the ad API.
			ApiClient.API_URL = server.url + "/d";
			System.out.println("api: " + new ApiClient(activity).postWithRetry("event=closed&ad=demo"));
		}
	}

	private static ImageButton find(View view) {
		if (view instanceof ImageButton)
			return (ImageButton) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageButton found = find(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
