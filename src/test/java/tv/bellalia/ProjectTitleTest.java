/*
 * Builds a project from three frames, names its movie in the create dialog, and checks that the
 * projects list shows that name and that the project reopens with its frames selected. AsyncTask
 * work is diverted into tasks, so background loading happens only when runTasks drains it. follow
 * opens the next started screen and then drains it, so each screen has its data before any
 * assertion runs.
 */
package tv.bellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.bellalia.cn.R;

@RunWith(AppTestRunner.class)
public class ProjectTitleTest {

	private final Global global = (Global) RuntimeEnvironment.getApplication();
	/** The app's background tasks, run when the test says so. */
	private final List<Runnable> tasks = new ArrayList<>();

	private void runTasks() {
		// A task may queue further tasks or post to the main thread, so the main looper is idled
		// after each one until the list is empty.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Runs main-thread work even when no task was queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		runTasks();
		return activity;
	}

	private static void writeFrames(File folder, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			// The red channel steps 0, 60, 120, so the three frames differ.
			frame.eraseColor(Color.rgb(60 * i, 120, 200));
			try (FileOutputStream out = new FileOutputStream(new File(folder, "frame" + i + ".jpg"))) {
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
	}

	private TextView firstRowTitle(ActivityProjects projects) {
		ListView list = projects.findViewById(R.id.listview);
		// The first child is the top visible row, so the list must already be laid out.
		return list.getChildAt(0).findViewById(R.id.title);
	}

	@Test
	public void aTitledMovieShowsItsTitleInTheProjectsListAndReopensWithItsFrames() throws Exception {
		// Set before any screen starts, so the first background task is captured too.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class, launch).setup().get();
		// The frames go into a new empty project folder before the projects list loads.
		writeFrames(global.createEmptyProjectFolder(), 3);

		start.findViewById(R.id.projectsbutton).performClick();
		ActivityProjects projects = follow(start, ActivityProjects.class);
		// Before naming, the row shows the default title.
		assertEquals(global.PROJECT_DEFAULT_TITLE, firstRowTitle(projects).getText().toString());

		ListView list = projects.findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityMain main = follow(projects, ActivityMain.class);
		assertEquals(3, main.imageFiles.size());
		GridView grid = main.findViewById(R.id.gridview);
		// Selects all three frames; the reopened project must still count 3 selected.
		for (int i = 0; i < 3; i++)
			grid.performItemClick(null, i, i);

		// Opens the title dialog without a view; the handler is called directly.
		main.onCreateVideoClick(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.video_title)).setText("Holiday");
		dialog.findViewById(R.id.button_startCreateVideo).performClick();
		tasks.clear(); // the movie's build (ffmpeg) is not needed here

		// the open project follows its renamed folder
		assertEquals("Holiday", UtilsBellaLia.getProjectTitle(global));
		for (File frame : main.imageFiles) {
			assertTrue(frame.exists());
			// The frames were moved along with the renamed folder and still sit in
			// tempProjectFolder.
			assertEquals(global.tempProjectFolder, frame.getParentFile());
		}
		main.finish();

		// A fresh projects screen built from scratch reloads the list from disk.
		projects = Robolectric.buildActivity(ActivityProjects.class).setup().get();
		runTasks();
		assertEquals("Holiday", firstRowTitle(projects).getText().toString());

		list = projects.findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		main = follow(projects, ActivityMain.class);
		assertEquals(3, main.imageFiles.size());
		assertEquals(3, main.numSelected);
	}
}
