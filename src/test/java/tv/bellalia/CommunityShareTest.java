package tv.bellalia;

import static tv.bellalia.Screens.ffmpeg;
import static tv.bellalia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import tv.bellalia.cn.R;
import tv.bellalia.device.ShadowWebView;

/** The share screen's upload to the community (YouTube), against the stand-in server. */
@RunWith(AppTestRunner.class)
public class CommunityShareTest {

	private final Global global = (Global) RuntimeEnvironment.getApplication();

	private File movie;
	private ActivityProjects projects;

	/** Home → Your projects → the share button of a project whose movie is made: a short one (each a new one, so its bytes are its own). */
	private ActivityShare openShareOfAShortMovie() throws Exception {
		global.appId = "tv.bellalia";
		AppStart.signInPhone();
		shadowOf(global).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(global.getPackageManager()).installPackage(youtube);
		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class, launch).setup().get();
		movie = ffmpeg(new File(global.tempFolder, "project_1/temp-audio.mp4"), "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
				"-pix_fmt", "yuv420p", "-metadata", "comment=" + System.nanoTime());
		start.findViewById(R.id.projectsbutton).performClick();
		projects = Robolectric.buildActivity(ActivityProjects.class, shadowOf(start).getNextStartedActivity()).setup().get();
		waitFor(() -> projects.listview.getChildCount() == 1
				&& projects.listview.getChildAt(0).findViewById(R.id.share_project).getVisibility() == View.VISIBLE);
		projects.listview.getChildAt(0).findViewById(R.id.share_project).performClick();
		ActivityShare share = Robolectric.buildActivity(ActivityShare.class, shadowOf(projects).getNextStartedActivity()).setup().get();
		waitFor(() -> global.serverHealthy);
		return share;
	}

	private static byte[] fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The projects screen's Community button: the community screen's page, once loaded. */
	private String communityPage() throws Exception {
		projects.findViewById(R.id.home_community).performClick();
		ActivityCommunity community = Robolectric.buildActivity(ActivityCommunity.class, shadowOf(projects).getNextStartedActivity()).setup().get();
		ShadowWebView page = Shadow.extract(community.findViewById(R.id.webview));
		waitFor(() -> page.pageContent != null);
		return page.pageContent;
	}

	/** The YouTube token that the phone holds for its account. */
	private String phoneToken() {
		return AccountManager.get(global).peekAuthToken(new Account("account@mail.example", "com.google"),
				"oauth2:https://www.googleapis.com/auth/youtube");
	}

	/** Community → the dialog: a title, a category, Share. */
	private static void share(ActivityShare share) {
		share(share, "Blue bricks");
	}

	private static void share(ActivityShare share, String title) {
		share.findViewById(R.id.shareToCommunity).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.share_text)).setText(title);
		((Switch) dialog.findViewById(R.id.switch_stopmotion)).setChecked(true);
		dialog.findViewById(R.id.button_share).performClick();
		assertEquals(share.getString(R.string.share_to_youtube_start), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadOfAShortMovieEndsShared() throws Exception {
		UtilsYoutube.token = null; // as at the app's start: no token yet
		ActivityShare share = openShareOfAShortMovie();
		// the video id is the digest of the movie's bytes; the community page (the app's hashtag) does not list it yet
		String id = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(movie.toPath())))
				.substring(0, 11);
		String link = "<a href=\"https://www.youtube.com/watch?v=" + id + "\">Blue bricks #stopmotion #stopmotion</a>";
		String before = communityPage();
		assertTrue(before, before.contains("<h1>#stopmotion</h1>") && !before.contains(link));
		share(share);
		waitFor(() -> share.getString(R.string.share_to_youtube_success).equals(ShadowToast.getTextOfLatestToast()));
		// the server's 401 to the token-less upload led to the phone's account token
		assertEquals(AppStart.YOUTUBE_TOKEN, UtilsYoutube.token);
		// the server holds the movie's bytes, and the share server knows the video
		assertTrue(fetch("https://i.ytimg.com/vi/" + id + "/mqdefault.jpg").length > 0);
		assertTrue(new String(fetch("https://api.service.example/share?videoid=" + id), StandardCharsets.UTF_8).contains("\"known\":true"));

		share.findViewById(R.id.shareToCommunity).performClick();
		assertEquals(share.getString(R.string.share_to_youtube_again), ShadowToast.getTextOfLatestToast());
		// the community page now lists the video
		assertTrue(communityPage().contains(link));
	}

	@Test
	public void failedUploadCanBeTriedAgain() throws Exception {
		ActivityShare share = openShareOfAShortMovie();
		ProxySelector network = ProxySelector.getDefault();
		// The phone loses its connection: every request goes to a port that refuses it.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", closed)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			share(share);
			waitFor(() -> !ActivityShare.hasSharedToCommunity);
		} finally {
			ProxySelector.setDefault(network);
		}
		// YouTube refuses a title over 100 characters: the upload ends failed, and the phone's token stays valid
		share(share, "Blue bricks ".repeat(9));
		waitFor(() -> !ActivityShare.hasSharedToCommunity);
		assertEquals(AppStart.YOUTUBE_TOKEN, phoneToken());

		share(share);
		waitFor(() -> share.getString(R.string.share_to_youtube_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ActivityShare.hasSharedToCommunity);
	}

	@Test
	public void listingTheVideosOnAnErrorOtherThanTheTokenKeepsTheToken() throws Exception {
		ActivityShare share = openShareOfAShortMovie();
		UtilsYoutube.token = AppStart.YOUTUBE_TOKEN;
		// the server lists no channels (404 Not Found)
		UtilsYoutube.TaskGetMyVideos list = new UtilsYoutube.TaskGetMyVideos(share);
		list.execute();
		waitFor(() -> list.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(AppStart.YOUTUBE_TOKEN, phoneToken());
	}
}
