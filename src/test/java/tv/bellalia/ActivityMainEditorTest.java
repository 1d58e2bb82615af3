/*
 * Tests ActivityMain, the frame editor, on projects built from solid-colour JPEGs. Each photo's
 * colour is its index in COLOURS, so frame order and GIF output can be checked by colour.
 * openWithPhotos and reopen build the activity from the intent extras the app uses, then wait
 * through Screens.waitFor until the frames are loaded. Frames are identified by file name, because
 * cut, paste, reverse and remove change the order of act.imageFiles. global.tempProjectFolder is
 * the project's folder on disk and is read to check what an operation leaves there.
 */
package tv.bellalia;

import static tv.bellalia.Screens.distance;
import static tv.bellalia.Screens.frameAction;
import static tv.bellalia.Screens.meanColours;
import static tv.bellalia.Screens.waitFor;
import static tv.bellalia.Screens.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.bellalia.cn.R;
import tv.bellalia.device.ShadowWebView;

/** The frame editor (ActivityMain) on a project made from picked photos, as the app opens it. */
@RunWith(AppTestRunner.class)
public class ActivityMainEditorTest {

	/**
	 * Five colours, so makePhotos handles at most five photos; a larger count runs past the end of
	 * the array.
	 */
	private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

	private final Global global = (Global) RuntimeEnvironment.getApplication();

	/** Runs the main looper until done holds, while the app's tasks work in the background. */
	/** Photos of one solid colour each, as picked in the gallery. */
	private ArrayList<String> makePhotos(String name, int count) throws Exception {
		// Each call uses its own cache subfolder, so the photos added later ("added") don't
		// overwrite the first ones ("picked").
		File picked = new File(global.getCacheDir(), name);
		picked.mkdirs();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(COLOURS[i]);
			File file = new File(picked, "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG is lossy, so the colours come back only close to the originals; assertFrames
			// allows a distance of up to 60.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			paths.add(file.getPath());
		}
		return paths;
	}

	/** Opens the editor on picked photos, as ActivitySelectPhotos does. */
	private ActivityMain openWithPhotos(int count) throws Exception {
		Intent intent = new Intent(global, ActivityMain.class).putStringArrayListExtra("social-image", makePhotos("picked", count));
		final ActivityMain act = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		// Waiting for numSelected to reach count, not only for imageSelecteds to exist, makes sure
		// all count photos have loaded and are selected.
		waitFor(() -> act.imageSelecteds != null && act.numSelected == count);
		return act;
	}

	/** Reopens a project folder as the projects list does. */
	private ActivityMain reopen(File folder) throws InterruptedException {
		Intent intent = new Intent(global, ActivityMain.class).putExtra("previous_project_uri", Uri.fromFile(folder));
		final ActivityMain act = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		waitFor(() -> act.imageSelecteds != null);
		return act;
	}

	private static void tapFrame(ActivityMain act, int position) {
		// The child at position serves as the clicked view, so the grid must already have laid out
		// that many children.
		act.gridview.performItemClick(act.gridview.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickButton(ActivityMain act, String text) {
		withText(act.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The GIF's frames, each of about the expected colour, in order. */
	private static void assertFrames(int[] expected, File gif) throws Exception {
		// meanColours gives one averaged colour per GIF frame, in frame order.
		int[] colours = meanColours(gif);
		assertEquals(expected.length, colours.length);
		for (int i = 0; i < expected.length; i++)
			assertTrue(distance(expected[i], colours[i]) <= 60);
	}

	private static String[] names(List<File> files) {
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = files.get(i).getName();
		}
		return names;
	}

	@Test
	public void removeSelectedLeavesTheUnselectedFramesAndAWorkingPager() throws Exception {
		ActivityMain act = openWithPhotos(5);
		File folder = global.tempProjectFolder;
		List<File> frames = new ArrayList<File>(act.imageFiles);
		// Every photo starts selected, so these taps deselect frames 1 and 3, and Remove then acts
		// on frames 0, 2 and 4.
		tapFrame(act, 1);
		tapFrame(act, 3);

		clickButton(act, "Remove");
		// With the neutral button, the removed frames' files are deleted as well: frame 0's file
		// is gone and the folder holds only 2 images.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(new String[] {frames.get(1).getName(), frames.get(3).getName()}, names(act.imageFiles));
		assertFalse(frames.get(0).exists());
		assertTrue(frames.get(3).exists());
		assertEquals(2, folder.listFiles(UtilsBellaLia.filterImage).length);
		// No frame is selected now, so the pager has no pages and the hint is shown.
		assertEquals(0, act.adapterPager.getCount());
		assertEquals(View.VISIBLE, act.select_frame_hint.getVisibility());

		// The pager keeps working: a frame selected now is its one page.
		tapFrame(act, 1);
		assertEquals(1, act.adapterPager.getCount());
		TextView number = (TextView) act.pager.getChildAt(0).findViewById(R.id.pager_number);
		assertEquals("1/1", number.getText().toString());

		// Photos added to the open project come in selected, each with its page.
		clickButton(act, "Add");
		ShadowDialog.getLatestDialog().findViewById(R.id.add_local_photos).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivitySelectPhotos.class.getName(), pick.getComponent().getClassName());
		Intent picked = new Intent().putStringArrayListExtra("social-image", makePhotos("added", 2));
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, picked);
		waitFor(() -> act.imageSelecteds.size() == 4);
		// One selected frame plus the 2 added ones gives 3 pages, while imageSelecteds has 4
		// entries, one per frame (2 kept plus 2 added).
		assertEquals(3, act.adapterPager.getCount());
		act.pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < act.pager.getChildCount(); i++) {
			numbers.add(((TextView) act.pager.getChildAt(i).findViewById(R.id.pager_number)).getText().toString());
		}
		// Only the pages the pager has built are its children, so 3/3 is looked for among them
		// after moving to item 2.
		assertTrue(numbers.toString(), numbers.contains("3/3"));
	}

	@Test
	public void aCutFramePastesItselfAfterARemovalAndAReverse() throws Exception {
		ActivityMain act = openWithPhotos(5);
		List<File> f = new ArrayList<File>(act.imageFiles);
		tapFrame(act, 1);
		frameAction(act, 3, R.string.cut_image);
		clickButton(act, "Remove");
		// The positive button takes out frame 1, the one deselected frame, as the order after the
		// paste shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cut frame is moved, not copied: pasting it before position 0 takes frame 3 out of
		// its old place, giving 3, 0, 2, 4.
		frameAction(act, 0, R.string.paste_before);
		assertArrayEquals(names(List.of(f.get(3), f.get(0), f.get(2), f.get(4))), names(act.imageFiles));

		frameAction(act, 3, R.string.cut_image);
		clickButton(act, "Reverse");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reverse gives 4, 2, 0, 3; pasting the cut frame 4 after position 1 (frame 2) moves it
		// there, giving 2, 4, 0, 3 with frame 4 only once.
		frameAction(act, 1, R.string.paste_after);
		assertArrayEquals(names(List.of(f.get(2), f.get(4), f.get(0), f.get(3))), names(act.imageFiles));
	}

	@Test
	public void singleFrameEditsSurviveReopeningTheProject() throws Exception {
		ActivityMain act = openWithPhotos(5);
		File folder = global.tempProjectFolder;
		// A faded frame's file name carries the fade_out string between ^ marks; clearing the
		// transition removes every ^ from the name.
		String fade = "^" + global.getString(R.string.fade_out) + "^";
		// Frame edits reach the disk at once: reopen sees them with no save step in between.
		frameAction(act, 4, R.string.rotate_right);
		frameAction(act, 2, R.string.fade_out);

		ActivityMain reopened = reopen(folder);
		assertEquals(5, reopened.imageFiles.size());
		assertEquals(5, reopened.numSelected);
		assertEquals(5, folder.listFiles(UtilsBellaLia.filterImage).length);
		File faded = reopened.imageFiles.get(2);
		assertTrue(faded.getName(), faded.exists() && faded.getName().contains(fade));
		File rotated = reopened.imageFiles.get(4);
		assertTrue(rotated.exists());
		// The 160x120 photo turned a quarter turn is 120 wide and 160 high.
		assertEquals(160, UtilsBellaLia.getImageProperties(rotated).outHeight);

		frameAction(reopened, 2, R.string.clear_transition);
		ActivityMain cleared = reopen(folder);
		assertEquals(5, cleared.numSelected);
		assertTrue(cleared.imageFiles.get(2).exists());
		assertFalse(cleared.imageFiles.get(2).getName().contains("^"));
	}

	@Test
	public void aFadeOutFrameFadesToBlackAndTheNextFadesIn() throws Exception {
		final ActivityMain act = openWithPhotos(2);
		frameAction(act, 0, R.string.fade_out);
		clickButton(act, "Create video");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the fastest speed the fade allows: a second a frame, so each fade is one frame
		((SeekBar) dialog.findViewById(R.id.set_speed)).setProgress(0);
		((EditText) dialog.findViewById(R.id.video_title)).setText("");
		dialog.findViewById(R.id.button_startCreateGifImage).performClick();
		// The GIF is finished once the activity that shows it has been started; peek leaves that
		// intent queued.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		// red held, red fading out from full, black where green fades in from nothing, green
		assertFrames(new int[] {Color.RED, Color.RED, Color.RED, Color.BLACK, Color.GREEN}, new File(global.tempProjectFolder, "temp.gif"));
	}

	@Test
	public void previewStopsAfterTheLastSelectedFrame() throws Exception {
		ActivityMain act = openWithPhotos(5);
		tapFrame(act, 1);
		// speedCurrent 75 shows each frame 1.6 s.
		assertEquals("1.6 secs", UtilsBellaLia.mapVideoSpeedProgressToDuration(global, act.speedCurrent, false, global.secString, global.secsString));

		act.findViewById(R.id.preview_play).performClick();
		assertTrue(act.isPreviewing);
		assertEquals(0, act.pager.getCurrentItem());
		// 1500 ms is less than one frame's 1600 ms, so the pager has not moved yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(0, act.pager.getCurrentItem());
		// Four frames are selected (frame 1 was deselected), so the pages go from 0 to 3, one step
		// every 1.6 s.
		for (int page = 1; page < 4; page++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
			assertEquals(page, act.pager.getCurrentItem());
		}
		// One more interval after the last page ends the preview and returns to page 0; the 10 s
		// wait then shows that no timer is still moving the pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertFalse(act.isPreviewing);
		assertEquals(0, act.pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, act.pager.getCurrentItem());
	}

	@Test
	public void helpButtonShowsTheHelpPage() throws Exception {
		ActivityMain act = openWithPhotos(1);
		act.findViewById(R.id.question_mark_button).performClick();
		// The started intent is handed to a new ActivityWebView by hand, since the test launches
		// each activity itself.
		ActivityWebView help = Robolectric.buildActivity(ActivityWebView.class, shadowOf(act).getNextStartedActivity()).setup().get();
		waitFor(() -> help.progressBar.getVisibility() == View.GONE);
		// The page text is read through the project's ShadowWebView.
		String page = ((ShadowWebView) Shadow.extract(help.myWebView)).pageContent;
		assertTrue(page, page.contains("<h1>help select pictures</h1>"));
	}

	@Test
	public void gifBuildEndsInActivityShareGifWithTheSelectedFrames() throws Exception {
		final ActivityMain act = openWithPhotos(4);
		tapFrame(act, 1);

		clickButton(act, "Create video");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.video_title)).setText("");
		dialog.findViewById(R.id.button_startCreateGifImage).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);

		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityShareGif.class.getName(), next.getComponent().getClassName());
		// The uri extra is a file uri whose path must be temp.gif in the project folder.
		File gif = new File(((Uri) next.getParcelableExtra("uri")).getPath());
		assertEquals(new File(global.tempProjectFolder, "temp.gif"), gif);
		// red, blue and yellow (green was not selected); without a title the first frame is held twice
		assertFrames(new int[] {Color.RED, Color.RED, Color.BLUE, Color.YELLOW}, gif);
		ActivityShareGif share = Robolectric.buildActivity(ActivityShareGif.class, next).setup().get();

		// Save, then More: the saved GIF (now a MediaStore uri) goes out as a GIF
		withText(share.getWindow().getDecorView(), share.getString(R.string.save)).performClick();
		// The save ends after the click returns, so the test polls hasSave.
		waitFor(() -> share.hasSave);
		withText(share.getWindow().getDecorView(), "More").performClick();
		// More starts a chooser; the send intent itself is the one wrapped in its EXTRA_INTENT.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/gif", send.getType());
	}
}
