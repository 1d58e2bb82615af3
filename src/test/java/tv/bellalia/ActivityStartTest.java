/*
 * Tests the launcher's start screen under Robolectric. Each test goes through startApp, which
 * builds ActivityStart from the package's launch intent, and then checks either the version
 * dialog's title and message or the projects button's text. The version dialog depends on the
 * stored "version-name" preference. With none stored, the new-user message shows, and a second
 * start shows no dialog. With "1.49" stored, the update message shows and "1.50" is stored
 * afterwards. The projects test creates folders under tempFolder and brings the screen back so the
 * button counts them again.
 */
package tv.bellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import tv.bellalia.cn.R;

@RunWith(AppTestRunner.class)
public class ActivityStartTest {

	private final Global global = (Global) RuntimeEnvironment.getApplication();

	/** Starts the app as the launcher does. */
	private ActivityController<ActivityStart> startApp() {
		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		// Confirms the manifest's launcher entry is ActivityStart, so every test starts the screen
		// a user would see.
		assertEquals(ActivityStart.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityStart.class, launch).setup();
	}

	private void assertVersionDialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(global.getString(R.string.version_update_title), shadowOf(dialog).getTitle().toString());
		assertEquals(global.getString(message), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void versionDialogShowsOnFirstRunAndNotOnTheNextStart() {
		startApp();
		assertVersionDialog(R.string.version_new_user_msg);

		// Clears the record of the first start's dialog, so the null check below sees only what
		// the second start shows.
		ShadowAlertDialog.reset();
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionDialogTellsOfAnUpdate() {
		UtilsBellaLia.setPreference(global, "version-name", "1.49");
		startApp();
		assertVersionDialog(R.string.version_update_msg);
		assertEquals("1.50", UtilsBellaLia.getPreferenceVersionName(global));
	}

	@Test
	public void projectsButtonCountsTheProjectFolders() {
		ActivityController<ActivityStart> controller = startApp();
		Button projects = controller.get().findViewById(R.id.projectsbutton);
		assertEquals(global.getString(R.string.your_projects_none), projects.getText().toString());

		new File(global.tempFolder, "first").mkdirs();
		new File(global.tempFolder, "second").mkdirs();
		// Pausing and resuming makes the screen read tempFolder again, so the text changes from
		// the "none" string to the count string with 2.
		controller.pause().resume();
		assertEquals(global.getString(R.string.your_projects, 2), projects.getText().toString());
	}
}
