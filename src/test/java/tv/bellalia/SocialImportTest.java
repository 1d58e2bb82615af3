/*
 * The import is driven as a user would, one activity after the other: the home screen's button
 * starts ActivityProjects, whose sign-in dialog ends by starting ActivitySocialImages. Its grid
 * picks photos and starts ActivityMain, which downloads them into the temporary project.
 * Robolectric starts nothing by itself, so each step builds the next activity from the intent the
 * previous one recorded. The deny test stops after the sign-in page and checks that no later step
 * happens.
 */
package tv.bellalia;

import static tv.bellalia.Screens.waitFor;
import static tv.bellalia.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tv.bellalia.cn.R;

/** Photo import from Instagram and Facebook, from the home screen's buttons, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class SocialImportTest {

	/**
	 * Shared Global; its tempProjectFolder and tempFolder are read to check what the import wrote.
	 */
	private final Global global = (Global) RuntimeEnvironment.getApplication();

	/** Runs the main thread's tasks until the condition holds, as the phone's main loop would. */
	/** Home → the import button: ActivityProjects, which shows the sign-in dialog. */
	private ActivityController<ActivityProjects> openImport(int button) {
		// The package's launch intent opens the home screen, from which the button is clicked.
		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class, launch).setup().get();
		withText(start.getWindow().getDecorView(), global.getString(button)).performClick();
		// An unbuilt controller is returned so each caller chooses how far to drive the lifecycle;
		// the deny test creates only, acts on the dialog, then goes on.
		return Robolectric.buildActivity(ActivityProjects.class, shadowOf(start).getNextStartedActivity());
	}

	/** Signs in, picks the first two photos of the account's feed and returns the project they fill. */
	private File importTwoPhotos(int button, int pageSize) throws Exception {
		ActivityProjects projects = openImport(button).setup().get();
		// A one-element array lets the lambda store the intent, since getNextStartedActivity
		// removes what it returns and a second call would give null.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(projects).getNextStartedActivity()) != null);
		// The sign-in dialog must be closed once its intent has gone out.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ActivitySocialImages images = Robolectric.buildActivity(ActivitySocialImages.class, started[0]).setup().get();
		GridView grid = images.gridview;
		// pageSize is the network's page of photos (20 for Instagram, 25 for Facebook); a count
		// above it shows that a second page was fetched too.
		assertTrue("both pages of the feed are read", grid.getCount() > pageSize);
		// Clicking positions 0 and 1 selects the first two photos before Next.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		withText(images.getWindow().getDecorView(), "Next").performClick();

		Intent edit = shadowOf(images).getNextStartedActivity();
		assertEquals(2, edit.getStringArrayListExtra("social-image-urls").size());
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, edit).setup().get();
		// ActivityMain downloads in the background; the "Photos loaded" toast marks the end.
		waitFor(() -> "Photos loaded".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, main.imageFiles.size());
		File project = global.tempProjectFolder;
		// Only .jpg files count as frames, and each must decode, so an empty or non-image download
		// fails the test.
		File[] frames = project.listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(2, frames.length);
		for (File frame : frames)
			assertNotNull(BitmapFactory.decodeFile(frame.getPath()));
		return project;
	}

	@Test
	public void instagramImportOfTwoPhotosGivesAProjectOfTwoFrames() throws Exception {
		File project = importTwoPhotos(R.string.start_import_instagram, 20);
		assertTrue(project.getName(), project.getName().startsWith("Instagram_"));
	}

	@Test
	public void facebookImportOfTwoPhotosGivesAProjectOfTwoFrames() throws Exception {
		File project = importTwoPhotos(R.string.start_import_facebook, 25);
		assertTrue(project.getName(), project.getName().startsWith("Facebook_"));
		// The Facebook import also leaves Global.socialCurrent at "facebook".
		assertEquals("facebook", Global.socialCurrent);
	}

	@Test
	public void deniedSignInOpensNothing() throws Exception {
		// Only create(): the sign-in dialog exists but the activity has not been resumed yet.
		ActivityController<ActivityProjects> controller = openImport(R.string.start_import_instagram).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's web view holds the approval page; swapping the path for its deny form
		// stands for the user's choice.
		WebView page = dialog.findViewById(R.id.webview);
		// The user taps Cancel on the approval page.
		page.loadUrl(page.getUrl().replace("/oauth/authorize/?", "/oauth/authorize/deny?"));
		// The rest of the lifecycle runs only after the deny page was loaded, so anything resume
		// starts meets a denied sign-in.
		ActivityProjects projects = controller.start().postCreate(null).resume().visible().get();
		waitFor(() -> !dialog.isShowing());
		// nothing follows: no feed is read and no screen opens
		Thread.sleep(1000);
		// The one-second pause and the idle let late background work post and run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(projects).getNextStartedActivity());
		// No folder that UtilsBellaLia.filterFolder accepts may appear in the temporary folder, so
		// no project was started.
		assertEquals(0, global.tempFolder.listFiles(UtilsBellaLia.filterFolder).length);
	}
}
