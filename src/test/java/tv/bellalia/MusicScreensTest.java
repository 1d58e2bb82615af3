/*
 * Drives the audio screen and its two music pickers under Robolectric. The setup renders a short
 * movie with ffmpeg and opens ActivityAudioAndMusic on it, as a screen would after building the
 * movie. Each picker test opens a picker through openPicker, checks its list, filters, preview or
 * paging, then downloads a song and hands it to mixPickedMusic. openPicker must run first, because
 * it stores the intent in pickerIntent and mixPickedMusic needs that intent to deliver the
 * picker's result. mixPickedMusic presses Next and uses ffprobe to confirm that the file sent to
 * the share screen has both a video and an audio stream.
 */
package tv.bellalia;

import static tv.bellalia.Screens.ffmpeg;
import static tv.bellalia.Screens.waitFor;
import static tv.bellalia.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSection;

/** The music screens, from the audio screen as a rendered movie opens it, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class MusicScreensTest {

	/**
	 * The application object; its external files folder is the root for every project file these
	 * tests write.
	 */
	private final Global global = (Global) RuntimeEnvironment.getApplication();
	/**
	 * Rebuilt by openAudioScreen before each test, so no screen state carries from one test to the
	 * next.
	 */
	private ActivityController<ActivityAudioAndMusic> audio;
	/**
	 * Null until openPicker runs; receiveResult needs this exact intent to match it to the request
	 * it answers.
	 */
	private Intent pickerIntent;

	/** A two-second movie of one photo section, opened on the audio screen as TaskCombineFramesToMovie opens it. */
	@Before
	public void openAudioScreen() throws Exception {
		File project = new File(global.getExternalFilesDir(null), "project");
		project.mkdirs();
		// The lavfi testsrc source makes 2 s at 5 fps, so 10 frames of 320x240, in yuv420p.
		File movie = ffmpeg(new File(project, "movie.mp4"), "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=5", "-pix_fmt", "yuv420p");
		ArrayList<File> images = new ArrayList<>();
		images.add(new File(project, "image-001.jpg"));
		VideoSection section = new VideoSection(0, images);
		// Matches the movie's two seconds, so the section covers the whole movie.
		section.durationDouble = 2.0;
		ArrayList<VideoSection> sections = new ArrayList<>();
		sections.add(section);
		audio = Robolectric.buildActivity(ActivityAudioAndMusic.class,
				new Intent().putExtra("uri", Uri.fromFile(movie)).putExtra("sections", sections)).setup();
	}

	@Test
	public void aRecordingRememberedInTheOldProjectsFolderIsFoundInTheNewOne() throws Exception {
		File root = global.getExternalFilesDir(null);
		// A one-second sine tone, saved under my_projects, which audio.txt does not name.
		ffmpeg(new File(root, "my_projects/project/audio.3gp"), "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac");
		// audio.txt names the .projects path, plus a newline, where no file exists.
		Files.writeString(new File(root, "project/audio.txt").toPath(), new File(root, ".projects/project/audio.3gp") + "\n");
		// Recreating makes the screen read audio.txt again now that it exists.
		audio.recreate();
		// The delete button is visible, so the screen found the recording under the other folder.
		assertEquals(View.VISIBLE, audio.get().findViewById(R.id.audio_delete_recording_button).getVisibility());
	}

	/** Opens the picker the button starts for a result, as the system would. */
	private <T extends Activity> T openPicker(int button, Class<T> picker) {
		audio.get().findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(audio.get()).getNextStartedActivityForResult();
		// A start for result is also queued as a plain start; popping it here leaves the share
		// screen's intent first for mixPickedMusic.
		shadowOf(audio.get()).getNextStartedActivity();
		pickerIntent = started.intent;
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		// Both pickers share this request code, so one result path on the audio screen serves
		// either.
		assertEquals(ActivityAudioAndMusic.SEARCH_MUSIC, started.requestCode);
		return Robolectric.buildActivity(picker, started.intent).setup().get();
	}

	/** The picker's result goes back to the audio screen; Next mixes the music into the movie and opens the share screen. */
	private void mixPickedMusic(Activity picker, String title) throws Exception {
		// The picker finishes itself once its download completes, and only then is its result
		// intent set.
		waitFor(picker::isFinishing);
		Intent result = shadowOf(picker).getResultIntent();
		File music = new File(result.getStringExtra("music_path"));
		assertTrue(music.getName().startsWith(title + "{{"));
		// Over 8000 bytes, so real audio arrived and not an empty or error file.
		assertTrue(music.length() > 8000);
		shadowOf(audio.get()).receiveResult(pickerIntent, Activity.RESULT_OK, result);

		withText(audio.get().getWindow().getDecorView(), "Next").performClick();
		// The mix runs off the main thread, so the test polls until an activity start is queued.
		waitFor(() -> shadowOf(audio.get()).peekNextStartedActivity() != null);
		Intent share = shadowOf(audio.get()).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
		File mixed = new File(((Uri) share.getParcelableExtra("uri")).getPath());
		// csv=p=0 prints one bare codec_type per stream, e.g. "video" then "audio".
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
				mixed.getPath()).start();
		// Reading all of stdout before waitFor keeps the process from stalling on a full pipe.
		String streams = new String(probe.getInputStream().readAllBytes());
		assertEquals(0, probe.waitFor());
		assertTrue(streams, streams.contains("video") && streams.contains("audio"));
	}

	@Test
	public void musicLibraryListsFiltersPreviewsAndDownloadsIntoTheMovie() throws Exception {
		ActivitySearchBellaLiaMusic library = openPicker(R.id.audioSearchPicPacbutton, ActivitySearchBellaLiaMusic.class);
		waitFor(() -> library.adapterList.getCount() > 0);
		// The list fills asynchronously; 8 is the full unfiltered catalogue.
		assertEquals(8, library.adapterList.getCount());

		ViewGroup filters = (ViewGroup) library.filters;
		assertEquals("All", ((Button) filters.getChildAt(0)).getText().toString());
		withText(filters, "Calm").performClick();
		// The Calm filter narrows the 8 songs to 2.
		assertEquals(2, library.adapterList.getCount());
		View row = library.adapterList.getView(0, null, library.listview);
		assertEquals("Calm Piano Rain", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// 125 s is shown as hours, minutes and seconds, so 00:02:05, the same 125000 ms the player
		// reports.
		assertEquals("00:02:05", ((TextView) row.findViewById(R.id.duration)).getText().toString());

		row.findViewById(R.id.play_music).performClick();
		// Spaces in the title are percent-encoded in the URL, so "Calm Piano Rain" becomes
		// "Calm%20Piano%20Rain".
		assertEquals(DataSource.toDataSource("http://music.acme.example/media/Calm%20Piano%20Rain.wav"), shadowOf(library.mPlayer).getDataSource());
		// the preview streams for the song's own length, and the screen shows it playing
		waitFor(library.mPlayer::isPlaying);
		assertEquals(125000, library.mPlayer.getDuration());
		// Once playback starts, the loading indicator is gone rather than just hidden.
		assertEquals(View.GONE, library.loading.getVisibility());

		row.findViewById(R.id.download_music).performClick();
		mixPickedMusic(library, "Calm Piano Rain");
	}

	/**
	 * Types the word, presses Search and returns only after the new page has loaded.
	 */
	private static void search(ActivitySearchOnlineMusic search, String word) throws Exception {
		((EditText) search.findViewById(R.id.query)).setText(word);
		withText(search.getWindow().getDecorView(), "Search").performClick();
		waitForPage(search);
	}

	/** Scrolls to the end of the list, as a user would, and waits for the next page. */
	private static void scrollToEnd(ActivitySearchOnlineMusic search) throws Exception {
		int total = search.listview.getCount();
		// The visible window is placed at the list's end, e.g. total 19 gives first 14 and count
		// 5, so rows 14 to 18 show.
		search.endlessScrollListener.onScroll(search.listview, Math.max(0, total - 5), Math.min(total, 5), total);
		// The listener acts on the move to idle, which starts the next page.
		search.endlessScrollListener.onScrollStateChanged(search.listview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForPage(search);
	}

	private static void waitForPage(ActivitySearchOnlineMusic search) throws Exception {
		// A page is done when musicList is set and the loading footer has been removed.
		waitFor(() -> search.musicList != null && search.listview.getFooterViewsCount() == 0);
	}

	@Test
	public void onlineSearchFindsByAWordPagesOnAndDownloadsIntoTheMovie() throws Exception {
		// The online picker is opened only after appId is set, so it is in place for its searches.
		global.appId = "tv.bellalia";
		ActivitySearchOnlineMusic search = openPicker(R.id.audioSearchOnlinebutton, ActivitySearchOnlineMusic.class);
		waitForPage(search);
		// the first search, for "happy", lists its downloadable tracks of a length to fit the movie
		assertEquals(13, search.adapterList.getCount());

		search(search, "guitar");
		assertEquals(19, search.adapterList.getCount());
		scrollToEnd(search);
		// The first scroll adds 2 tracks, and more may follow.
		assertEquals(21, search.adapterList.getCount());
		assertFalse(search.musicLoadingMoreDone);
		scrollToEnd(search);
		// The second scroll adds nothing and marks paging finished, and the count stays at 21.
		assertTrue(search.musicLoadingMoreDone);
		assertEquals(21, search.adapterList.getCount());

		View row = search.adapterList.getView(20, null, search.listview);
		assertEquals("Guitar Jump", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The row's text is the artist, a newline, then the file size.
		assertEquals("Ana Sol\n1.04M", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// a second song's play: only its row shows Pause
		ImageView first = search.adapterList.getView(19, null, search.listview).findViewById(R.id.play_music);
		ImageView second = row.findViewById(R.id.play_music);
		first.performClick();
		second.performClick();
		// Drawables are told apart by the resource they were created from.
		assertEquals(R.drawable.play2, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.pause2, shadowOf(second.getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.download_music).performClick();
		mixPickedMusic(search, "Guitar Jump");
	}

	@Test
	public void onlineSearchMadeWhileTheFirstOneLoadsListsOnlyItsOwnTracks() throws Exception {
		global.appId = "tv.bellalia";
		audio.get().findViewById(R.id.audioSearchOnlinebutton).performClick();
		Intent picker = shadowOf(audio.get()).getNextStartedActivityForResult().intent;
		// created, so its first search, for "happy", is under way
		ActivitySearchOnlineMusic search = Robolectric.buildActivity(ActivitySearchOnlineMusic.class, picker).create().get();
		search(search, "bagpipes");
		// None of the first search's tracks reach the list.
		assertEquals(0, search.adapterList.getCount());
	}

	@Test
	public void onlineSearchOfNothingAsksForAWordAndOfAnUnknownWordListsNothing() throws Exception {
		global.appId = "tv.bellalia";
		ActivitySearchOnlineMusic search = openPicker(R.id.audioSearchOnlinebutton, ActivitySearchOnlineMusic.class);
		waitForPage(search);
		int before = search.adapterList.getCount();

		((EditText) search.findViewById(R.id.query)).setText("");
		withText(search.getWindow().getDecorView(), "Search").performClick();
		// An empty query only shows a toast; no search runs and the list keeps its count.
		assertEquals("Please input your query", ShadowToast.getTextOfLatestToast());
		assertEquals(before, search.adapterList.getCount());

		search(search, "bagpipes");
		assertEquals(0, search.adapterList.getCount());
		// A word with no tracks lists nothing and also ends paging.
		assertTrue(search.musicLoadingMoreDone);
	}
}
