/*
 * Exercises the comics editor and the character library through real activity launches. Each test
 * starts from ActivityStartGalleZo, follows the intent that each click starts, and builds that
 * activity itself. AsyncTasks are captured into tasks instead of running, and idle() runs them one
 * at a time on the test thread, draining the main looper after each, so the test decides when
 * background work finishes. Characters are PNGs written straight into global.tempLibraryFolder
 * before the library is shown. global.tempProjectFolder tells which project folder the editor is
 * using.
 */
package com.gallezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.bellalia.ActivityProjects;
import tv.bellalia.AppTestRunner;
import tv.bellalia.Global;
import tv.bellalia.cn.R;
import tv.bellalia.view.CanvasImageRon;
import tv.bellalia.view.CanvasView;

/** The comics app: its projects and its character library. */
@RunWith(AppTestRunner.class)
public class GalleZoProjectsTest {

	private final Global global = (Global) RuntimeEnvironment.getApplication();
	/** The app's background tasks, run when the test says so. */
	private final List<Runnable> tasks = new ArrayList<>();
	private ActivityStartGalleZo start;

	@Before
	public void startTheComicsApp() {
		global.appId = "com.gallezo";
		// From here on, tasks handed to the AsyncTask executor only queue up; none of them runs
		// until idle() is called.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		start = Robolectric.buildActivity(ActivityStartGalleZo.class).setup().get();
	}

	private void idle() {
		// A task can queue more tasks or post main-looper work, so the loop repeats until the
		// queue is empty, draining the looper after each task; the final idle covers the case
		// where there were no tasks at all.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails at once if the click started some other activity, and the message names both
		// classes.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
		// Lets the new activity's loading tasks finish before the test uses it.
		idle();
		return controller;
	}

	/** A character drawn in one colour, put into the library. */
	private File character(String name, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(global.tempLibraryFolder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void tapItem(RecyclerView list, int position) {
		// The click goes to the image inside the item, not to the item view. A position the
		// RecyclerView has not laid out has no view holder, and this line then throws a
		// NullPointerException.
		list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aComicProjectReopensInTheComicEditor() throws Exception {
		character("character_1.png", Color.RED);

		start.onNewProjectClick(null);
		ActivityController<ActivityAnimate> editor = follow(start, ActivityAnimate.class);
		// Recorded while the first comic is the open one, to compare with after the reopen.
		File project = global.tempProjectFolder;
		editor.get().showLibraryToAddObject(null);
		idle();
		tapItem(editor.get().libraryRecyclerView, 0);
		assertEquals(1, editor.get().canvasView.objectList.size());
		editor.get().onBackClick(null);
		editor.pause().stop().destroy();
		// another new comic, left empty, is dropped (a second later: project folders are named by the second)
		Thread.sleep(1000);
		start.onNewProjectClick(null);
		follow(start, ActivityAnimate.class).pause().stop().destroy();
		// tempProjectFolder now names the second, empty comic's folder, which is gone after the
		// destroy.
		assertFalse(global.tempProjectFolder.exists());

		start.onProjectsClick(null);
		ActivityProjects projects = follow(start, ActivityProjects.class).get();
		ListView list = projects.findViewById(R.id.listview);
		// The first row, which must be the first comic, as the folder check after the reopen
		// confirms.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityAnimate reopened = follow(projects, ActivityAnimate.class).get();
		assertEquals(project, global.tempProjectFolder);
		assertEquals(1, reopened.canvasView.objectList.size());

		// its comic picture, saved to the gallery, goes into the comics app's folder
		reopened.onNextClick(null);
		reopened.findViewById(R.id.createComicContainer).findViewWithTag("2").performClick();
		idle();
		reopened.onResultSaveClicked(null);
		File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), global.getString(R.string.app_name_gallezo));
		assertEquals(1, gallery.listFiles().length);
	}

	@Test
	public void anObjectDeletedAfterASaveStaysDeletedAfterAPause() throws Exception {
		character("character_1.png", Color.RED);
		start.onNewProjectClick(null);
		ActivityController<ActivityAnimate> editor = follow(start, ActivityAnimate.class);
		editor.get().showLibraryToAddObject(null);
		idle();
		tapItem(editor.get().libraryRecyclerView, 0);
		// This pause and resume come between adding and deleting, so the deletion happens after a
		// save; the later pause must not bring the object back.
		editor.pause().resume();
		// the frame's only object, picked by a tap and deleted, leaves the frame empty
		CanvasImageRon object = editor.get().canvasView.objectList.get(0);
		// A single ACTION_DOWN at the centre of the object's box picks it; for example, left 100
		// and width 40 give x = 120.
		editor.get().canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				object.left + object.width / 2, object.top + object.height / 2, 0));
		editor.get().onDeleteObjectClicked(null);
		// Advances the looper clock by a second so that work posted with a delay runs before the
		// count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, editor.get().canvasView.objectList.size());

		editor.pause().resume();
		assertEquals(0, editor.get().canvasView.objectList.size());
	}

	/** The sign of the tilt of the canvas's dark pixels (the bubble's outline and the text): their x-y covariance. */
	private static double tilt(CanvasView view) {
		// Renders the view into an offscreen bitmap of its laid-out size; a view with zero width
		// or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		double n = 0, sx = 0, sy = 0, sxy = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (Color.alpha(bitmap.getPixel(x, y)) > 128 && Color.red(bitmap.getPixel(x, y)) < 100) {
					n++; sx += x; sy += y; sxy += x * y;
				}
		// Covariance is E[xy] - E[x]E[y]. Dark pixels at (0,0) and (1,1) give 1/2 - 1/2 * 1/2 =
		// 0.25, sign +1, meaning they run down to the right because y grows downwards. A negative
		// sign means they run up to the right.
		return Math.signum(sxy / n - sx / n * sy / n);
	}

	@Test
	public void aFlippedTurnedBubbleLeansWithItsText() throws Exception {
		start.onNewProjectClick(null);
		ActivityAnimate editor = follow(start, ActivityAnimate.class).get();
		editor.showAddTextDialog(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_text)).setText("Hello there");
		dialog.findViewById(R.id.add_text_ok).performClick();
		// Two left turns come before the flip; the test expects the flip to keep the tilt's sign,
		// so the bubble and its text must mirror together.
		editor.onRotateLeftClicked(null);
		editor.onRotateLeftClicked(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		double turned = tilt(editor.canvasView);
		editor.onFlipClicked(null);
		// A delta of 0 compares the two signs exactly.
		assertEquals(turned, tilt(editor.canvasView), 0);
	}

	@Test
	public void deletedLibraryItemsStayDeleted() throws Exception {
		File kept = character("character_1.png", Color.RED);
		File single = character("character_2.png", Color.GREEN);
		File member = character("character_3.png", Color.BLUE);
		File root = character("character_4.png", Color.YELLOW);

		start.onLibraryClick(null);
		ActivityController<ActivityComicLibrary> controller = follow(start, ActivityComicLibrary.class);
		ActivityComicLibrary library = controller.get();
		RecyclerView grid = library.findViewById(R.id.library_recyclerview);
		// after the two tools, newest first: character_4, _3, _2, _1; _4 and _3 make a group
		tapItem(grid, 2);
		tapItem(grid, 3);
		library.onCollapseCharacterClick(null);
		idle();
		// After the collapse, position 2 is the group of _4 and _3 and position 3 is character_2,
		// so this selects the group and the single character, as the results below confirm.
		tapItem(grid, 2);
		tapItem(grid, 3);
		library.onDeleteCharacterClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the delete in the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		controller.pause().resume();
		idle();
		// Three items remain: the two tools and character_1 at position 2.
		assertEquals(3, library.animateObjects.size());
		assertEquals(kept.getName(), library.animateObjects.get(2).getFilename());
		assertTrue(kept.exists());
		assertFalse(single.exists());
		assertFalse(member.exists());
		assertFalse(root.exists());
	}

	@Test
	public void aCropOutlineUnderAPixelWideCropsNothing() throws Exception {
		// The 800x600 photo goes into DCIM/Camera, where the crop screen lists it once read
		// permission has been granted below.
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(camera, "photo.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(global).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		start.onLibraryClick(null);
		ActivityComicLibrary library = follow(start, ActivityComicLibrary.class).get();
		library.onCropCharacterClick(null);
		ActivityAnimateCrop crop = follow(library, ActivityAnimateCrop.class).get();
		RecyclerView photos = crop.findViewById(R.id.photos_recyclerview);
		// Lays out the photo strip by hand so that position 0 gets a view holder for tapItem.
		photos.layout(0, 0, 480, 100);
		tapItem(photos, 0);
		idle();
		// a straight drag down, under a pixel of the photo wide
		crop.cropCanvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		crop.cropCanvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100.3f, 200, 0));
		crop.cropCanvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100.3f, 200, 0));
		// No .crop-temp.png in the library folder means the sliver of an outline produced no crop.
		assertFalse(new File(global.tempLibraryFolder, ".crop-temp.png").exists());
	}
}
