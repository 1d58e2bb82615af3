/*
 * Each test gives the application an app id, opens the share screen on a generated one-second
 * movie and waits for the first toast, which arrives once the server's answer is in. It then
 * checks the health flag that answer left on Global. With a healthy server, the first test saves
 * the movie and follows the More and Facebook buttons, checking the send intents they start. With
 * the server down, the second test checks that the community button only toasts.
 */
package tv.bellalia;

import static tv.bellalia.Screens.waitFor;
import static tv.bellalia.Screens.ffmpeg;
import static tv.bellalia.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tv.bellalia.cn.R;

/** The share screen asks the share server (the stand-in of stubs/server) whether it is up. */
@RunWith(AppTestRunner.class)
public class ShareServerTest {

	/**
	 * The Robolectric application is the app's Global; tests set appId on it before the screen
	 * opens and read serverHealthy afterwards.
	 */
	private final Global global = (Global) RuntimeEnvironment.getApplication();

	/** Runs the main thread's tasks until the condition holds, as the phone's main loop would. */
	private ActivityShare openShare() throws Exception {
		// The permission and the installed YouTube package must be in place before setup() runs
		// the activity's onCreate, so anything it checks then sees them.
		shadowOf(global).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(global.getPackageManager()).installPackage(youtube);
		// The lavfi test pattern lasts 1 s at 10 fps and 160x120, so the movie has 10 frames; it
		// is written under the app's external files folder and handed over as a file uri in the
		// "uri" extra.
		Uri movie = Uri.fromFile(ffmpeg(new File(global.getExternalFilesDir(null), "movie.mp4"), "-f", "lavfi", "-i",
				"testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p"));
		// setup() drives create, start, postCreate, resume and visible, so the screen is fully
		// shown when returned.
		return Robolectric.buildActivity(ActivityShare.class, new Intent().putExtra("uri", movie)).setup().get();
	}

	@Test
	public void notificationOfTheShareServerReachesTheShareScreen() throws Exception {
		global.appId = "tv.bellalia";
		ActivityShare share = openShare();
		// Polling is needed because the server's answer comes from background work, not from setup
		// itself.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("New: share your movie with the community!", ShadowToast.getTextOfLatestToast());
		assertTrue(global.serverHealthy);

		// Save, then More: the saved movie (now a MediaStore uri) goes out as a video, with the music warning
		withText(share.getWindow().getDecorView(), share.getString(R.string.save)).performClick();
		// Saving runs in the background; hasSave turns true when it is done, and only then does
		// the uri become a MediaStore one.
		waitFor(() -> share.hasSave);
		withText(share.getWindow().getDecorView(), "More").performClick();
		// No wait here: the warning toast must already be shown when performClick returns.
		assertEquals(share.getString(R.string.music_warning), ShadowToast.getTextOfLatestToast());
		// The started intent wraps the real send intent in EXTRA_INTENT, so its type is read from
		// the inner one.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());

		// and Facebook, when its app takes videos, gets the saved movie as a video
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
		shadowOf(global.getPackageManager()).addActivityIfNotPresent(facebook);
		IntentFilter videos = new IntentFilter(Intent.ACTION_SEND);
		videos.addCategory(Intent.CATEGORY_DEFAULT);
		videos.addDataType("video/*");
		shadowOf(global.getPackageManager()).addIntentFilterForActivity(facebook, videos);
		withText(share.getWindow().getDecorView(), "Facebook").performClick();
		// Unlike More, this intent is started directly, so its component and type are checked on
		// it as is.
		send = shadowOf(share).getNextStartedActivity();
		assertEquals(facebook, send.getComponent());
		assertEquals("video/*", send.getType());
	}

	@Test
	public void serverDownBlocksTheCommunityShare() throws Exception {
		global.appId = "com.animatives.bestbit";
		ActivityShare share = openShare();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertFalse(global.serverHealthy);

		share.findViewById(R.id.shareToCommunity).performClick();
		assertEquals(global.getString(R.string.server_down_share), ShadowToast.getTextOfLatestToast());
		// A null latest dialog proves the click opened no share dialog after the toast.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
