/*
 * Drives the app's device-backed jobs end to end under Robolectric: time-lapse shooting, picking
 * photos and a video into the editor, trimming and changing the speed of a slideshow clip, video
 * capture across a recreate, voice-over and music, and an online music download. Input media are
 * generated with Screens.ffmpeg, and lengths are read back by probe, which runs ffprobe as a host
 * process, so ffprobe must be on the PATH. Screens are chained with next, which builds whatever
 * activity the previous one asked to start. waitFor, or the main looper's idle and idleFor, lets
 * background work and timed callbacks run. Global's tempProjectFolder is shared state that the app
 * sets and the tests read or set directly.
 */
package tv.bellalia;

import static tv.bellalia.Screens.waitFor;
import static tv.bellalia.Screens.withText;
import static tv.bellalia.Screens.ffmpeg;
import static tv.bellalia.Screens.distance;
import static tv.bellalia.Screens.meanColours;
import static tv.bellalia.Screens.frameAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;

import tv.bellalia.camera.MyCameraFragmentBackFront;
import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSection;

/** The jobs that need the phone's devices (camera, video decoding, media player, microphone, scanner, downloads). */
@RunWith(AppTestRunner.class)
public class DeviceJobsTest {

	/**
	 * Robolectric's application object is the app's Global, so the cast exposes fields such as
	 * appId, tempProjectFolder and timelapse_size.
	 */
	private final Global global = (Global) RuntimeEnvironment.getApplication();

	/**
	 * Several tests call this only so the app's start screen has run once before they build the
	 * screen under test directly.
	 */
	private ActivityStart startApp() {
		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		return Robolectric.buildActivity(ActivityStart.class, launch).setup().get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the queue, so a second call for the same
		// start gets the following intent or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with the expected class name when the screen started something else, instead of
		// building the wrong activity.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void click(Activity activity, int text) {
		// Resolves the resource through the activity, so the lookup matches the text as the screen
		// shows it.
		click(activity, activity.getString(text));
	}

	private static void click(Activity activity, String text) {
		// The search starts at the decor view, so the whole window is covered and not only the
		// content layout.
		withText(activity.getWindow().getDecorView(), text).performClick();
	}

	/** The view of that id in the dialogs shown. */
	private static View dialogView(int id) {
		// Searches every dialog shown so far, skips dismissed ones, and returns the first showing
		// dialog that holds the id, even when dialogs are stacked.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(id) != null)
				return dialog.findViewById(id);
		throw new AssertionError("no dialog shows " + id);
	}

	/** Makes a small media file with ffmpeg from its lavfi sources (the arguments before the output). */
	private static File video(File out, int seconds) throws Exception {
		// Both lavfi sources last the given seconds, and -shortest ends the file with the shorter
		// stream. For example, video(out, 2) gives a 2 s H.264/AAC file at 320x240 and 25 frames
		// per second.
		return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds, "-f", "lavfi",
				"-i", "sine=duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
	}

	/** The length of a media file in seconds, as ffprobe reads it. */
	private static double seconds(File media) throws Exception {
		// format=duration is the container's overall length, not that of a single stream.
		return probe(media, "format=duration");
	}

	private static double probe(File media, String... entries) throws Exception {
		// With csv=p=0, ffprobe prints the bare value, such as 4.000000. The first entry follows
		// -show_entries, and any further arguments, such as "-select_streams a:0", are appended as
		// extra options.
		List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "csv=p=0", "-show_entries"));
		cmd.addAll(Arrays.asList(entries));
		cmd.add(media.getAbsolutePath());
		// Empty or non-numeric output makes parseDouble throw, which fails the test.
		return Double.parseDouble(new String(new ProcessBuilder(cmd).start().getInputStream().readAllBytes()).trim());
	}

	/** The number of .jpg files in the folder. */
	private static int jpgs(File folder) {
		// listFiles returns null for a folder that does not exist yet, and that case counts as
		// zero.
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
		return files == null ? 0 : files.length;
	}

	@Test
	public void threeTimeLapseShotsMakeAProjectThatTheEditorOpens() throws Exception {
		ActivityStart start = startApp();
		click(start, R.string.start_time_lapse);
		ActivityTimeLapse timeLapse = next(start, ActivityTimeLapse.class);
		timeLapse.findViewById(R.id.timelapse_start).performClick();
		// For each shot, the test waits for the nth jpg and then moves the looper clock 2 s so the
		// next timed shot fires. There is no advance after the third, so no fourth shot is
		// expected.
		for (int shot = 1; shot <= 3; shot++) {
			final int count = shot;
			// tempProjectFolder stays null until the first shot creates the project, hence the
			// null check.
			waitFor(() -> global.tempProjectFolder != null && jpgs(global.tempProjectFolder) == count);
			if (shot < 3)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		// Stop hands the shots to the editor, which next builds from the started intent.
		timeLapse.findViewById(R.id.timelapse_stop).performClick();

		ActivityMain main = next(timeLapse, ActivityMain.class);
		// The editor loads its frames in the background, so the test waits until all three are
		// listed.
		waitFor(() -> main.imageFiles != null && main.imageFiles.size() == 3);
		// The saved frame must have the app's configured time-lapse width.
		assertEquals(global.timelapse_size.width, BitmapFactory.decodeFile(main.imageFiles.get(2).getPath()).getWidth());
	}

	@Test
	public void aShotAskedBeforeThePreviewRunsLeavesTheNextShotFree() throws Exception {
		// Only create and start run here, so the activity is not resumed or visible yet.
		ActivityController<ActivityTimeLapse> controller = Robolectric.buildActivity(ActivityTimeLapse.class).create().start();
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		controller.get().dispatchKeyEvent(enter); // the camera is not open yet
		controller.postCreate(null).resume().visible();
		// Once the activity is resumed and visible, a second Enter must still shoot. The early
		// request must not block the next one.
		controller.get().dispatchKeyEvent(enter);
		// Exactly one jpg must appear: the first Enter shot nothing, and this one shot once.
		waitFor(() -> global.tempProjectFolder != null && jpgs(global.tempProjectFolder) == 1);
	}

	@Test
	public void theBackFrontCameraShootsAFrameEachInterval() throws Exception {
		ActivityTimeLapse timeLapse = Robolectric.buildActivity(ActivityTimeLapse.class).setup().get();
		// The folder is set before the fragment attaches, so its shots land in this project.
		global.tempProjectFolder = global.createEmptyProjectFolder(); // a project is open already
		MyCameraFragmentBackFront camera = MyCameraFragmentBackFront.newInstance(false);
		// commitNow attaches the fragment synchronously, replacing whatever the container held, so
		// its view exists on the next line.
		timeLapse.getFragmentManager().beginTransaction().replace(R.id.container, camera).commitNow();
		// Runs the fragment's posted work, including the preview's first focus.
		shadowOf(Looper.getMainLooper()).idle();
		// the preview's first focus shoots nothing before Start
		assertEquals("0", ((TextView) camera.getView().findViewById(R.id.timelapse_number)).getText().toString());
		camera.getView().findViewById(R.id.timelapse_start).performClick();
		// The folder is read once after Start, so every wait counts files in the same folder.
		File folder = global.tempProjectFolder;
		// Each pass waits for one more jpg, then moves the looper clock by the 1 s interval; three
		// passes need three shots.
		for (int shot = 1; shot <= 3; shot++) { // "1 sec", the interval the fragment selects
			final int count = shot;
			// Uses >= so that a shot landing before the wait begins does not stall the loop.
			waitFor(() -> jpgs(folder) >= count);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void aTapWhileTheFocusIsLockedOnlyFocuses() throws Exception {
		ActivityTimeLapse timeLapse = Robolectric.buildActivity(ActivityTimeLapse.class).setup().get();
		// Locks the focus before Start, so the tap below happens while the lock is on.
		timeLapse.findViewById(R.id.lock_focus).performClick();
		timeLapse.findViewById(R.id.timelapse_start).performClick(); // the next shot in 2 s
		ImageView preview = timeLapse.findViewById(R.id.previous_frame);
		waitFor(() -> preview.getDrawable() instanceof BitmapDrawable); // the first frame is saved
		// A single ACTION_DOWN at (100, 100) on the preview is the tap under test.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		Thread.sleep(1000); // time enough to save a shot
		shadowOf(Looper.getMainLooper()).idle();
		// Still one jpg: the tap only focused. idle() runs only what is already due, so the 2 s
		// timed shot is not reached either.
		assertEquals(1, jpgs(global.tempProjectFolder));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPickedVideoAndTwoPhotosMakeAProjectAndAMovieWithTheVideo() throws Exception {
		// The public DCIM/Camera folder, which the photo picker lists.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		File clip = video(new File(camera, "clip.mp4"), 2);
		// A single-frame jpg in one flat colour, so its frames can later be recognised by colour.
		ffmpeg(new File(camera, "red.jpg"), "-f", "lavfi", "-i", "color=c=red:size=320x240", "-frames:v", "1");
		ffmpeg(new File(camera, "blue.jpg"), "-f", "lavfi", "-i", "color=c=blue:size=320x240", "-frames:v", "1");
		// Granted before the picker runs, since it reads shared storage.
		shadowOf(global).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

		ActivityStart start = startApp();
		click(start, R.string.select_photos);
		ActivitySelectPhotos select = next(start, ActivitySelectPhotos.class);
		// Three items are listed: the clip plus the two photos.
		waitFor(() -> select.photos != null && select.gridview.getChildCount() == 3);
		// Clicking each item in turn selects all three.
		for (int i = 0; i < 3; i++)
			select.gridview.performItemClick(select.gridview.getChildAt(i), i, i);
		select.findViewById(R.id.next_button).performClick();

		ActivityMain main = next(select, ActivityMain.class);
		// numSelected of 3 shows that the picker's selection carried over into the editor.
		waitFor(() -> main.imageFiles != null && main.imageFiles.size() == 3 && main.numSelected == 3);
		File thumbnail = null;
		// The clip appears in the editor as a jpg whose name ends in "clip.mp4.jpg", and
		// main.videos maps that name back to the clip.
		for (File frame : main.imageFiles)
			if (frame.getName().endsWith("clip.mp4.jpg"))
				thumbnail = frame;
		// The thumbnail has the clip's own width of 320.
		assertEquals(320, BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());
		assertEquals(clip.getPath(), main.videos.get(thumbnail.getName()).path);

		click(main, "Create video");
		// The create dialog's start button begins making the movie.
		dialogView(R.id.button_startCreateVideo).performClick();
		// peekNextStartedActivity leaves the intent queued, so the get call on the next line still
		// finds it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent audio = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityAudioAndMusic.class.getName(), audio.getComponent().getClassName());
		// The sections the movie maker passes on, in order, each with its length in seconds.
		List<VideoSection> sections = (List<VideoSection>) audio.getSerializableExtra("sections");
		List<String> photos = new ArrayList<>();
		File video = null;
		double length = 0;
		// Sums the sections' lengths and picks out the video. The regex strips everything up to
		// the last hyphen of a photo's name, so "0-red.jpg" becomes "red.jpg".
		for (VideoSection section : sections) {
			length += section.durationDouble;
			if (section.video != null)
				video = section.video;
			else
				for (File image : section.images)
					photos.add(image.getName().replaceAll(".*-", ""));
		}
		assertEquals(clip, video);
		assertTrue(photos.containsAll(Arrays.asList("red.jpg", "blue.jpg")));
		File movie = new File(global.tempProjectFolder, "temp.mp4");
		// The made movie must last as long as its sections together, within 0.5 s.
		assertEquals(length, seconds(movie), 0.5);

		// the GIF button on the same project ends on the GIF screen, with the GIF just made
		click(main, "Create video");
		// The newest dialog is the create dialog just opened, where the title is typed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.video_title)).setText("Garden");
		dialog.findViewById(R.id.button_startCreateGifImage).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent gif = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityShareGif.class.getName(), gif.getComponent().getClassName());
		// The GIF screen receives the file as a file Uri, so its path is the file.
		File made = new File(gif.<Uri>getParcelableExtra("uri").getPath());
		assertEquals(new File(global.tempProjectFolder, "temp.gif"), made);
		// The GIF must be at least as new as the movie, which shows it was just made.
		assertTrue(made.lastModified() >= movie.lastModified());
		// the GIF holds the title card, then each item of the project in its order, the clip by its picture
		int[] frames = meanColours(made);
		int items = main.imageFiles.size();
		// There are more frames than items because the title card comes first.
		assertTrue(frames.length > items);
		// The first frame must clearly differ from the first item, since it is the title card.
		assertTrue(distance(frames[0], meanColours(main.imageFiles.get(0))[0]) > 60);
		// The last `items` frames match the items in order. With 3 items and 5 frames, frames 2, 3
		// and 4 are compared with items 0, 1 and 2.
		for (int i = 0; i < items; i++)
			assertTrue(distance(frames[frames.length - items + i], meanColours(main.imageFiles.get(i))[0]) < 60);

		// the clip moved between the photos and the blue photo left out: no frame of the movie is blue
		frameAction(main, 0, R.string.cut_image);
		frameAction(main, 1, R.string.paste_after);
		// Clicking the item at position 2 toggles it, and the check below confirms that item is
		// the blue photo.
		main.gridview.performItemClick(main.gridview.getChildAt(2), 2, 2);
		assertTrue(main.imageFiles.get(2).getName().endsWith("blue.jpg"));
		click(main, "Create video");
		((EditText) dialogView(R.id.video_title)).setText("");
		dialogView(R.id.button_startCreateVideo).performClick();
		// The wait ends when the editor starts the next screen, by which point temp.mp4 has been
		// written again.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Every frame of the new movie must be far from pure blue.
		for (int colour : meanColours(movie))
			assertTrue(distance(colour, Color.BLUE) > 60);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSlideshowClipTrimmedToItsMiddleThirdExportsThatSection() throws Exception {
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// Four colour photos plus the clip make five items.
		for (String colour : new String[] {"red", "green", "blue", "yellow"})
			ffmpeg(new File(camera, colour + ".jpg"), "-f", "lavfi", "-i", "color=c=" + colour + ":size=320x240", "-frames:v", "1");
		video(new File(camera, "clip.mp4"), 3);
		shadowOf(global).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Set before launch, so the slideshow flavour's screens run.
		global.appId = "com.animatives.bestbit";

		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		// The slideshow home is built directly, with the launch intent it would have received.
		ActivityStartSlideshow start = Robolectric.buildActivity(ActivityStartSlideshow.class, launch).setup().get();
		click(start, R.string.select_photos);
		ActivitySelectPhotos select = next(start, ActivitySelectPhotos.class);
		waitFor(() -> select.photos != null && select.gridview.getChildCount() == 5);
		for (int i = 0; i < 5; i++)
			select.gridview.performItemClick(select.gridview.getChildAt(i), i, i);
		select.findViewById(R.id.next_button).performClick();
		ActivityMainSlideshow main = next(select, ActivityMainSlideshow.class);
		waitFor(() -> main.imageFiles != null && main.imageFiles.size() == 5 && main.gridview.getChildCount() == 5);

		// The clip's position depends on the picker's order, so it is looked up by name.
		int clip = 0;
		while (!main.imageFiles.get(clip).getName().endsWith("clip.mp4.jpg"))
			clip++;
		// Selects the clip first, because the trim button acts on the selected item.
		main.gridview.performItemClick(main.gridview.getChildAt(clip), clip, clip);
		main.findViewById(R.id.trim_video_button).performClick();
		// the trim screen plays the clip: the labels show its start and its end
		waitFor(() -> main.trimVideoDuration > 0);
		// A 3 s clip should give 3000 ms, within 100.
		assertEquals(3000, main.trimVideoDuration, 100);
		TextView from = main.findViewById(R.id.trimvideo_start_text), to = main.findViewById(R.id.trimvideo_end_text);
		assertEquals("00:00.0", from.getText().toString());
		assertEquals(UtilsBellaLia.milliseconds2TimeString(main.trimVideoDuration), to.getText().toString());

		// a finger drags the thumbs to a third and two thirds of the bar: about 1 s to 2 s
		View bar = main.trimVideoSeekBar;
		float width = bar.getWidth(), y = bar.getHeight() / 2f;
		// The left thumb is dragged from 0 to width/3 and the right thumb from width to 2·width/3.
		// On a 3000 ms clip that is about 1000 ms and 2000 ms, hence the 150 ms margin.
		for (float[] drag : new float[][] {{0, width / 3}, {width, 2 * width / 3}}) {
			// Each drag is a down, move and up at event times 0, 10 and 20 ms, along the bar's
			// vertical middle.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag[0], y, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, drag[1], y, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, drag[1], y, 0));
		}
		// Runs the seek bar's posted updates before the trim fields and labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		int trimStart = main.trimStart, trimEnd = main.trimEnd;
		assertEquals(1000, trimStart, 150);
		assertEquals(2000, trimEnd, 150);
		assertEquals(UtilsBellaLia.milliseconds2TimeString(trimStart), from.getText().toString());
		assertEquals(UtilsBellaLia.milliseconds2TimeString(trimEnd), to.getText().toString());
		click(main, "Done");

		click(main, "Create video");
		dialogView(R.id.button_startCreateVideo).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent audio = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityAudioAndMusic.class.getName(), audio.getComponent().getClassName());
		// `section` keeps the length of the part that carries the video, which is the exported
		// trim.
		double length = 0, section = 0;
		for (VideoSection part : (List<VideoSection>) audio.getSerializableExtra("sections")) {
			length += part.durationDouble;
			if (part.video != null)
				section = part.durationDouble; // as ffprobe read the exported section
		}
		// For the expected trim, (2000 − 1000) / 1000 = 1.0 s, within 0.1.
		assertEquals((trimEnd - trimStart) / 1000.0, section, 0.1);
		assertEquals(length, seconds(new File(global.tempProjectFolder, "temp.mp4")), 0.5);

		// the project reopened: Speed opens before any Create video, the clip's speed is left
		// as it was by Cancel, and a pause and resume keep the clip's trim
		Intent reopen = new Intent(global, ActivityMainSlideshow.class).putExtra("previous_project_uri", Uri.fromFile(global.tempProjectFolder));
		ActivityController<ActivityMainSlideshow> again = Robolectric.buildActivity(ActivityMainSlideshow.class, reopen).setup();
		ActivityMainSlideshow reopened = again.get();
		waitFor(() -> reopened.imageFiles != null && reopened.gridview.getChildCount() == 5);
		click(reopened, "Speed");
		assertTrue(dialogView(R.id.create_video_duration).isShown());
		ShadowDialog.getLatestDialog().dismiss();
		reopened.gridview.performItemClick(reopened.gridview.getChildAt(clip), clip, clip);
		String clipName = reopened.imageFiles.get(clip).getName(), speed = reopened.videos.get(clipName).speed;
		reopened.findViewById(R.id.change_video_speed_button).performClick();
		((SeekBar) dialogView(R.id.set_speed)).setProgress(0);
		dialogView(R.id.button_set_speed_cancel).performClick();
		assertEquals(speed, reopened.videos.get(clipName).speed);
		// After a pause and resume, the saved videos read back through readVideos must still hold
		// the clip's trim start.
		again.pause().resume();
		assertEquals(trimStart, ActivityMain.readVideos(global).get(clipName).trimStart);
	}

	/** Starts a capture on the home screen, which the system recreates while the camera app records; the editor it opens. */
	private <T extends Activity> ActivityMain captureAcrossRecreate(Class<T> home) throws Exception {
		Intent launch = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
		ActivityController<T> controller = Robolectric.buildActivity(home, launch).setup();
		// The capture button asks a camera app to record into an output Uri.
		click(controller.get(), R.string.start_capture_video);
		Intent capture = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		video(new File(output.getPath()), 2); // what the camera app records
		// recreate destroys and rebuilds the home screen while the camera app is in front, as the
		// system may do.
		T start = controller.recreate().get();
		// The result carries an empty intent, so the editor's path can only come from the output
		// Uri requested before the recreate.
		shadowOf(start).receiveResult(capture, Activity.RESULT_OK, new Intent());
		// The rebuilt screen handles the result in the background, so the test waits for it to
		// start the editor.
		waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);

		ActivityMain main = next(start, ActivityMain.class);
		Uri uri = main.getIntent().getParcelableExtra("uri");
		// getRealPathFromURI must resolve the editor's Uri to the very file the camera wrote.
		assertEquals(output.getPath(), ActivityMain.getRealPathFromURI(main, uri));
		return main;
	}

	@Test
	public void aCapturedVideoReachesTheEditorWithItsUri() throws Exception {
		ActivityMain main = captureAcrossRecreate(ActivityStart.class);
		// the first start's new-feature dialog: Try it before any frame is extracted paints nothing
		dialogView(R.id.new_feature_paint_button).performClick();
		// "Try it" started nothing, because no frame had been extracted yet.
		assertNull(shadowOf(main).getNextStartedActivity());
		dialogView(R.id.button_startExtraction).performClick();
		// A 2 s clip must yield at least two frames.
		waitFor(() -> main.imageFiles != null && main.imageFiles.size() >= 2);

		// Runs the same path again with the slideshow flavour's home screen.
		global.appId = "com.animatives.bestbit";
		captureAcrossRecreate(ActivityStartSlideshow.class);
	}

	@Test
	public void aVoiceOverAndTheMusicMixLastAsLongAsTheMovie() throws Exception {
		// A 10 s 660 Hz tone in the public Music folder, longer than the 4 s movie.
		File song = ffmpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.m4a"),
				"-f", "lavfi", "-i", "sine=frequency=660:duration=10", "-c:a", "aac");
		MediaScannerConnection.scanFile(global, new String[] { song.getPath() }, null, null); // the phone's own scan
		shadowOf(global).grantPermissions(Manifest.permission.RECORD_AUDIO);
		startApp();
		global.tempProjectFolder = global.createEmptyProjectFolder();
		File movie = video(new File(global.tempProjectFolder, "temp.mp4"), 4);
		// One photo section lasting 4 s, matching the 4 s movie the audio screen receives.
		VideoSection photos = new VideoSection(0, new ArrayList<>(Arrays.asList(new File(global.tempProjectFolder, "a.jpg"))));
		photos.durationDouble = 4;
		Intent made = new Intent(global, ActivityAudioAndMusic.class).putExtra("uri", Uri.fromFile(movie))
				.putExtra("sections", new ArrayList<>(Arrays.asList(photos))); // as the movie maker hands it on

		ActivityAudioAndMusic audio = Robolectric.buildActivity(ActivityAudioAndMusic.class, made).setup().get();
		// The static duration_video is set once the player has loaded the movie.
		waitFor(() -> Global.duration_video > 0);
		assertEquals(4000, Global.duration_video, 100);

		audio.findViewById(R.id.audioSearchLocalbutton).performClick();
		Intent pick = shadowOf(audio).getNextStartedActivity();
		ActivitySelectMusic music = Robolectric.buildActivity(ActivitySelectMusic.class, pick).setup().get();
		// Exactly one song is listed: the one just scanned.
		waitFor(() -> music.musics != null && ((ListView) music.findViewById(R.id.listview)).getChildCount() == 1);
		((ListView) music.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.download_music).performClick();
		// Hands the picker's result code and intent back to the audio screen, as the system would
		// after it finished.
		shadowOf(audio).receiveResult(pick, shadowOf(music).getResultCode(),
				shadowOf(music).getResultIntent());

		audio.findViewById(R.id.audio_recordbutton).performClick();
		File voice = new File(global.tempProjectFolder, "audio.3gp");
		// At most 100 steps of 100 ms, so 10 s of looper time, for the countdown and one play of
		// the movie.
		for (int tenths = 0; tenths < 100 && voice.length() == 0; tenths++) // the countdown, then the movie plays once
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The voice-over lasts as long as the 4 s movie, within 0.2 s.
		assertEquals(4, seconds(voice), 0.2);

		click(audio, "Next");
		waitFor(() -> shadowOf(audio).peekNextStartedActivity() != null);
		Intent share = shadowOf(audio).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
		File withSound = new File(share.<Uri>getParcelableExtra("uri").getPath()); // the movie and its 3 s ending
		// 4 + 3 = 7 s for the whole file.
		assertEquals(4 + 3, seconds(withSound), 0.3);
		// The audio stream alone must also last 7 s, so the music and voice mix run to the end.
		assertEquals(4 + 3, probe(withSound, "stream=duration", "-select_streams", "a:0"), 0.3);
	}

	/** Runs the phone's clock until the voice-over is written, at most 10 s (a countdown, then the movie plays once). */
	private static void recordingWritten(File voice) {
		// Stops as soon as the file has any bytes, so the clock is not advanced further than
		// needed.
		for (int tenths = 0; tenths < 100 && voice.length() == 0; tenths++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue("no voice-over written", voice.length() > 0);
	}

	@Test
	public void aVoiceOverLeftDuringItsCountdownOrItsRecordingCanBeRecordedOnReturn() throws Exception {
		shadowOf(global).grantPermissions(Manifest.permission.RECORD_AUDIO);
		startApp();
		global.tempProjectFolder = global.createEmptyProjectFolder();
		File movie = video(new File(global.tempProjectFolder, "temp.mp4"), 2);
		ActivityController<ActivityAudioAndMusic> audio = Robolectric.buildActivity(ActivityAudioAndMusic.class,
				new Intent(global, ActivityAudioAndMusic.class).putExtra("uri", Uri.fromFile(movie))).setup();
		File voice = new File(global.tempProjectFolder, "audio.3gp");

		// left during the countdown: nothing records while away; back, the countdown runs again
		audio.get().findViewById(R.id.audio_recordbutton).performClick();
		// Paused during the countdown; 6 s of clock then pass while the screen is away.
		audio.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(voice.exists());
		// On resume the countdown runs again, and a 2 s take follows.
		audio.resume();
		recordingWritten(voice);
		assertEquals(2, seconds(voice), 0.2);

		// left while recording: back, a new take records
		voice.delete();
		audio.get().findViewById(R.id.audio_recordbutton).performClick();
		// 4 s into the press, past the countdown, so recording is under way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		audio.pause().resume();
		// After coming back, a new press must record a full 2 s take.
		audio.get().findViewById(R.id.audio_recordbutton).performClick();
		recordingWritten(voice);
		assertEquals(2, seconds(voice), 0.2);
	}

	@Test
	public void aMusicDownloadEndsWithTheSongForTheCaller() throws Exception {
		// A 1 s mp3 tone in a temporary file, served below.
		File song = ffmpeg(File.createTempFile("song", ".mp3"), "-f", "lavfi", "-i", "sine=duration=1");
		// Port 0 picks a free loopback port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 200 with the song's exact length and bytes.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, song.length());
			try (OutputStream body = exchange.getResponseBody()) {
				Files.copy(song.toPath(), body);
			}
		});
		server.start();
		try {
			startApp();
			ActivitySearchOnlineMusic search = Robolectric.buildActivity(ActivitySearchOnlineMusic.class).setup().get();
			// what the download button of a song found online does
			search.downloadMusicUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3",
					new ActivitySearchOnlineMusic.OnlineMusic("1", "Song", "1000", "http://music.example/song", null,
							null, null, "someone", "0", "mp3"));
			// The search screen finishes once the download has completed and its result is set.
			waitFor(search::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
			// The result intent's "music_path" extra names the downloaded file.
			File got = new File(shadowOf(search).getResultIntent().getStringExtra("music_path"));
			// The downloaded file must match the served song byte for byte.
			assertTrue(Arrays.equals(Files.readAllBytes(song.toPath()), Files.readAllBytes(got.toPath())));
		} finally {
			// stop(0) closes the server without waiting; this runs in finally, so it also happens
			// when an assertion fails.
			server.stop(0);
			song.delete();
		}
	}
}
