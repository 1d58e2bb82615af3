/*
 * Lets the user put sound under a finished video: a voice recorded over the silently playing
 * video, a music track chosen on another screen, or neither, before passing the video and chosen
 * files to TaskCombineAudioAndMovie. The video plays in a VideoView whose MediaController is
 * display-only, while separate MediaPlayers play the recording and the music beside it. The
 * listener set as the video's completion listener decides what the video's end does: stop the
 * players, or stop recording and start a preview. The chosen recording and music paths are kept as
 * one-line text files, audio.txt and music.txt, in the project folder, and are read back in
 * onCreate.
 */
package tv.bellalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashreport.reporting.CrashReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Scanner;

import tv.bellalia.cn.R;
import tv.bellalia.model.VideoSection;
import tv.bellalia.view.ToastCustomed;

/**
 * Global(), trackEvent, requestPermissionRecordAudioIfNeeded and
 * MY_PERMISSIONS_REQUEST_RECORD_AUDIO are not declared here and come from the superclass chain.
 */
public class ActivityAudioAndMusic extends ActivityIAPBase {

	/**
	 * Public, as are loading, loading_progress and audio_record_countdown, so code outside this
	 * class can reach them; onCreate hides all of them at start.
	 */
	public TextView loading_progress_percentage;

	private static final String LOG_TAG = "ActivityAudioAndMusic";

	
	/**
	 * Both a null file and a file that does not exist mean nothing is chosen, so every check below
	 * tests null and exists() together.
	 */
	File recordingFile = null;
	File musicFile = null;
	/**
	 * Static, so it is shared by every instance; it is set just before each recorder is
	 * configured.
	 */
	private static String mFileName = null;
	static final int SELECT_MUSIC = 901;
	/**
	 * Two pickers, online search and the BellaLia list, share this request code, so their results
	 * take the same branch in onActivityResult.
	 */
	static final int SEARCH_MUSIC = 902;
	private File originalAudioFile = null;
	private Uri videoUri = null;
	/**
	 * Taken from the "sections" extra or, when that extra is missing, from
	 * ActivityMain.readSections; inside this class it is only logged.
	 */
	public ArrayList<VideoSection> sections = null;
	
	/**
	 * Each player below is made fresh for one playback and released in stopPlayingAudio or
	 * onPause; null means it is not playing.
	 */
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayerRecording = null;
	private MediaPlayer mPlayerMusic = null;
	private MediaPlayer mPlayerOiriginalAudio = null;
	VideoView videoview = null;
	MediaController controller;
	
	/**
	 * Swapped in as the video's completion listener; which one is set decides whether the video's
	 * end stops a recording or only the audio players.
	 */
	OnCompletionListener audioRecordCompleteListener = null;
	OnCompletionListener audioPlayStopListener = null;

	private ImageButton videoPlaybutton = null;
	private ImageButton audioRecordbutton = null;
	private ImageButton audioSearchLocalbutton = null;
	private ImageButton audioSearchOnlinebutton = null;
	private ImageButton audioSearchPicPacbutton = null;
	private Button skipAudioButton = null;
	private TextView audioHint = null;
	public View loading = null;
	public ProgressBar loading_progress = null;
	public TextView audio_record_countdown = null;
	/**
	 * Read in the video's onPrepared, so a new value takes effect when the video is next prepared,
	 * not at once.
	 */
	boolean toPlayOriginalAudioInVideo;
	private View audio_delete_recording_button;
	private View audio_delete_music_button;
	/**
	 * Stops a second recorder from starting; it is cleared on a normal stop, on a failed start and
	 * in onPause.
	 */
	private boolean isRecording = false;
	/**
	 * Non-null only while a countdown is pending; onFinish clears it so onResume does not run a
	 * finished countdown again.
	 */
	private CountDownTimer recordCountdown = null;

	@Override
	public void onBackPressed() {
		// finish() comes first and the slide-right animation is then set to replace the default
		// exit transition.
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_audio);
		UtilsBellaLia.applicationInit(this);
		audio_record_countdown = (TextView)findViewById(R.id.audio_record_countdown);
		audio_record_countdown.setVisibility(View.GONE);
		audio_delete_recording_button = findViewById(R.id.audio_delete_recording_button);
		audio_delete_music_button = findViewById(R.id.audio_delete_music_button);
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
		loading_progress.setVisibility(View.GONE);
		loading_progress_percentage = (TextView) findViewById(R.id.loading_progress_percentage);
		loading_progress_percentage.setVisibility(View.GONE);

		videoview = (VideoView) findViewById(R.id.video);

		// The audio.txt, music.txt and audio.3gp files all live in tempProjectFolder; when it is
		// unset, the video file's parent directory is used.
		videoUri = getIntent().getParcelableExtra("uri");
		if (Global().tempProjectFolder == null){
			File videoFile = new File(videoUri.getPath());
			File parent = videoFile.getParentFile();
			Global().tempProjectFolder = parent;
		}
		
		// Unchecked cast from the serialized extra.
		sections = (ArrayList<VideoSection>)getIntent().getSerializableExtra("sections");
		if (sections == null){
			sections = ActivityMain.readSections(Global());
		}
		if (sections != null){
			for(int i =0;i<sections.size(); i++){
			    VideoSection section = sections.get(i);
			    Log.i("ActivityIAPBase", "======= section " + i + " ======= \n" + section);
			}
		}

		
		// The false argument asks for a controller without fast-forward and rewind buttons; the
		// overrides below make it a progress display only.
		controller = new MediaController(this, false) {

			@Override
			public void hide() {
				super.hide();
			}

			@Override
			public void show() {
				// Disabled and shown with show(0), which has no timeout, so it stays up until
				// hide(); show(0) goes to the superclass's show(int), which is not overridden
				// here, so there is no recursion.
				controller.setEnabled(false);
				// hide the row holding the rewind/forward buttons
				int rewId = getResources().getIdentifier("rew", "id",
						"android");
				if (rewId > 0) {
					View p = (View) controller.findViewById(rewId).getParent();
					p.setVisibility(View.INVISIBLE);
				}
				this.show(0);

			}

			@Override
			public void setMediaPlayer(MediaPlayerControl player) {
				super.setMediaPlayer(player);
			}

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// A back key reaching the controller finishes the host activity directly, then the
				// event is still passed on to the superclass.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					((Activity) this.getContext()).finish();
				}
				return super.dispatchKeyEvent(event);
			}

		};

		videoview.setOnPreparedListener(new OnPreparedListener() {
			private boolean hasHideButtons = false;

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i(LOG_TAG, "onPrepared videoview");
				// Volume 1,1 plays the video's own soundtrack at full level; 0,0 mutes it, which
				// is what the countdown path asks for while recording.
				if(toPlayOriginalAudioInVideo){
					if(mp!=null)mp.setVolume(1, 1);	
				}else{
					if(mp!=null)mp.setVolume(0, 0);
				}

				// The video length is kept in Global() beside duration_audio, which the audio
				// players set.
				Global().duration_video = videoview.getDuration();
				videoview.seekTo(0);
				controller.show();
				// make the progress bar read-only
				int progressId = getResources().getIdentifier(
						"mediacontroller_progress", "id", "android");
				if (progressId > 0) {
					SeekBar pb = ((SeekBar) controller.findViewById(progressId));
					pb.setEnabled(false);
					// Returning true eats every touch, so the bar cannot be dragged even though it
					// stays drawn.
					pb.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
				}
			}
		});

		videoview.setMediaController(controller);
		controller.setMediaPlayer(videoview);
		controller.setAnchorView(videoview);

		// With no "uri" extra no video is set and the play buttons have nothing to play.
		if (videoUri != null) {
			videoview.setVideoURI(videoUri);
			videoview.requestFocus();
		}

		// At the video's end during a recording: stop and save the recording, then play the video
		// back with the new audio.
		audioRecordCompleteListener = new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				stopRecordingAudio();
				onPreviewClick(null);
			}
		};
		// At the video's end during playback: release all audio players and detach itself so a
		// later end does nothing.
		audioPlayStopListener = new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				stopPlayingAudio();
				videoview.setOnCompletionListener(null);
			}
		};

		// Restores earlier choices from audio.txt and music.txt in the project folder.
		String path = retrieveRecording();
		if (path != null) {
			recordingFile = new File(path);
		}
		path = retrieveMusic();
		if (path != null) {
			musicFile = new File(path);
		}
		videoPlaybutton = (ImageButton) findViewById(R.id.videoPlaybutton);
		videoPlaybutton.setEnabled(true);
		audioRecordbutton = (ImageButton) findViewById(R.id.audio_recordbutton);
		audioRecordbutton.setEnabled(true);
		audioSearchLocalbutton = (ImageButton) findViewById(R.id.audioSearchLocalbutton);
		audioSearchLocalbutton.setEnabled(true);
		audioSearchOnlinebutton = (ImageButton) findViewById(R.id.audioSearchOnlinebutton);
		audioSearchOnlinebutton.setEnabled(true);
		audioSearchPicPacbutton = (ImageButton) findViewById(R.id.audioSearchPicPacbutton);
		audioSearchPicPacbutton.setEnabled(true);
		skipAudioButton = (Button) findViewById(R.id.skipAudioButton);
		audioHint = (TextView) findViewById(R.id.audio_hint);
		
		checkAudioExist();
		// In this mode the online search button is hidden and the music delete button's weight
		// goes to 2 to fill its place; the cast needs a LinearLayout parent.
		if (Global().isStopmotionCN()){
			audioSearchOnlinebutton.setVisibility(View.GONE);
			ViewGroup.LayoutParams param = audio_delete_music_button.getLayoutParams();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)param;
			params.weight = 2.0f;
			audio_delete_music_button.setLayoutParams(params);
		}
	}

	/**
	 * Every recorder and player is released here, so a recording in progress ends when the screen
	 * is left; a countdown to a recording stops, and onResume starts it again.
	 */
	@Override
	public void onPause() {
		if (recordCountdown != null) recordCountdown.cancel();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
			isRecording = false;
		}
		if (mPlayerRecording != null) {
			mPlayerRecording.release();
			mPlayerRecording = null;
		}
		if (mPlayerMusic != null) {
			mPlayerMusic.release();
			mPlayerMusic = null;
		}
		if (mPlayerOiriginalAudio != null) {
			mPlayerOiriginalAudio.release();
			mPlayerOiriginalAudio = null;
		}

		controller.hide();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkAudioExist();
		enableAllButtons();
		// A countdown stopped by onPause runs again from its start; one begun just before this
		// resume (after the permission answer) is restarted, not doubled.
		if (recordCountdown != null) {
			recordCountdown.cancel();
			recordCountdown.start();
		}
	}

	/**
	 * Delete buttons follow file existence; a missing file makes its button disabled, faded to 0.4
	 * alpha and INVISIBLE, which keeps its space in the layout unlike GONE.
	 */
	public void checkAudioExist() {
		audioHint.setText(getResources().getString(R.string.audio_exist));
		if (recordingFile != null  &&recordingFile.exists()) {
			audioHint.setVisibility(View.VISIBLE);
		} else {
			audioHint.setVisibility(View.GONE);
		}
		audioHint.setVisibility(View.GONE);

		if (recordingFile != null  &&recordingFile.exists()) {
			audio_delete_recording_button.setEnabled(true);
			audio_delete_recording_button.setAlpha(1.0f);
			audio_delete_recording_button.setVisibility(View.VISIBLE);
		} else {
			audio_delete_recording_button.setEnabled(false);
			audio_delete_recording_button.setAlpha(0.4f);	
			audio_delete_recording_button.setVisibility(View.INVISIBLE);
		}

		if (musicFile != null  &&musicFile.exists()) {
			audio_delete_music_button.setEnabled(true);
			audio_delete_music_button.setAlpha(1.0f);
			audio_delete_music_button.setVisibility(View.VISIBLE);
		} else {
			audio_delete_music_button.setEnabled(false);
			audio_delete_music_button.setAlpha(0.4f);
			audio_delete_music_button.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The view's tag, "recording" or "music", picks which choice to clear; the confirm dialog
	 * appears only when its text file exists.
	 */
	public void onDeleteAudioClick(View v) {
		Resources res = getResources();
		final String tag = (String) v.getTag();
		if (tag.equals("recording")) {
			final File file = new File(Global().tempProjectFolder, "audio.txt");
			if (file.exists()) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(res.getString(R.string.cancel_recording))
						.setMessage(
								res.getString(R.string.cancel_recording_msg))
						.setPositiveButton(
								res.getString(R.string.yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the text file holding the path is deleted, not the
										// audio itself; with recordingFile null and audio.txt
										// gone, the recording is dropped now and on the next
										// onCreate.
										file.delete();
										recordingFile = null;
										checkAudioExist();
										stopPlayingAudio(); // stop
															// previous play
									}

								})
						.setNegativeButton(res.getString(R.string.no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// do nothing
									}

								}).show();
			}

		}

		if (tag.equals("music")) {
			final File file = new File(Global().tempProjectFolder, "music.txt");
			if (file.exists()) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(res.getString(R.string.cancel_music))
						.setMessage(res.getString(R.string.cancel_music_msg))
						.setPositiveButton(
								res.getString(R.string.yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Same as for the recording: music.txt goes, the chosen
										// music file itself stays where it is.
										file.delete();
										musicFile = null;
										checkAudioExist();
										stopPlayingAudio(); // stop
															// previous play
									}

								})
						.setNegativeButton(res.getString(R.string.no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// do nothing
									}

								}).show();
			}

		}
	}

	/**
	 * A button that flips between starting and stopping a recording on each click; mStartRecording
	 * holds the next action and is flipped after onRecord runs.
	 */
	class RecordButton extends Button {
		boolean mStartRecording = true;

		OnClickListener clicker = new OnClickListener() {
			public void onClick(View v) {
				onRecord(mStartRecording);
				if (mStartRecording) {
					setText("Stop recording");
				} else {
					setText("Start recording");
				}
				mStartRecording = !mStartRecording;
			}
		};

		public RecordButton(Context ctx) {
			super(ctx);
			setText("Start recording");
			setOnClickListener(clicker);
		}
	}

	/**
	 * Fades every action button to 0.4 alpha and removes the skip button; enableAllButtons is the
	 * exact reverse.
	 */
	public void disableAllButtons() {
		videoPlaybutton.setEnabled(false);
		videoPlaybutton.setAlpha(0.4f);
		audioRecordbutton.setEnabled(false);
		audioRecordbutton.setAlpha(0.4f);
		audioSearchLocalbutton.setEnabled(false);
		audioSearchLocalbutton.setAlpha(0.4f);
		audioSearchOnlinebutton.setEnabled(false);
		audioSearchOnlinebutton.setAlpha(0.4f);
		audioSearchPicPacbutton.setEnabled(false);
		audioSearchPicPacbutton.setAlpha(0.4f);
		skipAudioButton.setVisibility(View.GONE);		
	}

	public void enableAllButtons() {
		videoPlaybutton.setEnabled(true);
		videoPlaybutton.setAlpha(1.0f);
		audioRecordbutton.setEnabled(true);
		audioRecordbutton.setAlpha(1.0f);
		audioSearchLocalbutton.setEnabled(true);
		audioSearchLocalbutton.setAlpha(1.0f);
		audioSearchOnlinebutton.setEnabled(true);
		audioSearchOnlinebutton.setAlpha(1.0f);
		audioSearchPicPacbutton.setEnabled(true);
		audioSearchPicPacbutton.setAlpha(1.0f);
		skipAudioButton.setVisibility(View.VISIBLE);
	}

	/**
	 * stopVideoOnly ends the player with stopPlayback; resume() opens the URI again, and
	 * onPrepared then reads the flag set just above to choose the volume.
	 */
	public void playVideoOnly(boolean withOriginalAudio) {
		videoview.seekTo(0);
		toPlayOriginalAudioInVideo = withOriginalAudio;
		videoview.resume();
		videoview.start();
	}

	/**
	 * Rewinds and reopens before stopping, so the next playVideoOnly starts from a fresh player at
	 * position 0.
	 */
	public void stopVideoOnly() {
		videoview.seekTo(0);
		videoview.resume();
		videoview.stopPlayback();
	}

	/**
	 * Both pickers return a path in the "music_path" extra; it becomes the music choice, is saved
	 * to music.txt and is then previewed with the video.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_MUSIC) {
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("music_path");
				Log.i(LOG_TAG, "SELECT_MUSIC: " + path);
				musicFile = new File(path);
				rememberMusic();
				checkAudioExist();
				onPreviewClick(null);
			}
		} else if (requestCode == SEARCH_MUSIC) {
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("music_path");
				Log.i(LOG_TAG, "SEARCH_MUSIC: " + path);
				musicFile = new File(path);
				rememberMusic();
				checkAudioExist();
				onPreviewClick(null);
			}
		}
	}

	/**
	 * Each picker opens with a push-up animation and reports back through onActivityResult.
	 */
	public void onSearchMusicClick(View v) {
		trackEvent("audio", "audio-click", "audio-click-searchSoundCloud");
		startActivityForResult(
				new Intent(this, ActivitySearchOnlineMusic.class),
				SEARCH_MUSIC);		
		overridePendingTransition(R.anim.push_up_in, 0);

	}
	
	public void onSelectMusicClick(View v) {
		trackEvent("audio", "audio-click", "audio-click-local");
		startActivityForResult(
				new Intent(this, ActivitySelectMusic.class),
				SELECT_MUSIC);
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	public void onSelectBellaLiaClick(View v) {		
		trackEvent("audio", "audio-click", "audio-click-bellalia");
		startActivityForResult(
				new Intent(this, ActivitySearchBellaLiaMusic.class),
				SEARCH_MUSIC);
		
		overridePendingTransition(R.anim.push_up_in, 0);
	}


	public void onBackClick(View v) {
		onBackPressed();
	}

	public void onHelpClick(View v) {
		trackEvent("help", "help-audio", null);
		Intent intent = new Intent(this, ActivityWebView.class);
		intent.putExtra("url", "http://blog.videoapp.example/help-add-audio");
		startActivity(intent);
	}

	/**
	 * If the record-audio permission was granted, onRecordClick is entered again; a denial or a
	 * cancelled request, which gives empty arrays, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onRecordClick(null);
			}
			return;
		}
		}
	}

	/**
	 * Any playback is stopped first; when the permission call returns anything but true no
	 * countdown starts here, and a later grant reaches this method again through
	 * onRequestPermissionsResult.
	 */
	public void onRecordClick(View v) {
		stopPlayingAudio();
		stopVideoOnly();		
		if (true == requestPermissionRecordAudioIfNeeded()){		
		// A three-second countdown ticking every 100 ms; the shown digit is timeleft/1000+1, so
		// 2950 ms shows 3, 1999 ms shows 2 and 500 ms shows 1.
		recordCountdown = new CountDownTimer(3000, 100) {

			@Override
			public void onTick(long timeleft) {
				if(isFinishing())return;
				audio_record_countdown.setVisibility(View.VISIBLE);
				audio_record_countdown.setText(String.format("%d",timeleft/1000+1));

			}

			@Override
			public void onFinish() {
				// Cleared before the isFinishing check so that onResume never restarts a countdown
				// that has already ended.
				recordCountdown = null;
				if(isFinishing())return;
				audio_record_countdown.setVisibility(View.GONE);
				// The video starts muted, the music plays without the old recording, and the
				// recorder starts; the record-complete listener is set last, so the video's end
				// stops the recording.
				playVideoOnly(false);
				videoview.setOnCompletionListener(audioPlayStopListener);
				startPlayingAudio(false);
				startRecordingAudio();
				videoview.setOnCompletionListener(audioRecordCompleteListener);
			}
		}.start();
		}		
	}

	/**
	 * The video plays with its own sound together with any saved recording and music;
	 * onPreviewClick does the same.
	 */
	public void onPlayVideoClick(View v) {
		playVideoOnly(true);

		videoview.setOnCompletionListener(audioPlayStopListener);
		startPlayingAudio(true);
	}

	public void onPreviewClick(View v) {
		playVideoOnly(true);
		videoview.setOnCompletionListener(audioPlayStopListener);
		startPlayingAudio(true);
	}

	/**
	 * When neither file exists the video is passed on alone, tracked the same way as a skip.
	 */
	public void onCombineAudioClick(View v) {
		if ((recordingFile == null || !recordingFile.exists())
				&& (musicFile == null || !musicFile.exists())) {
			trackEvent("audio", "audio-skip", null);
			new TaskCombineAudioAndMovie(this, videoUri, null, null).execute();
		} else {
			new TaskCombineAudioAndMovie(this, videoUri, recordingFile, musicFile)
					.execute();
		}
	}

	public void onSkipAudioClick(View v) {
		trackEvent("audio", "audio-skip", null);
		new TaskCombineAudioAndMovie(this, videoUri, null, null).execute();
	}

	final void onRecord(boolean start) {
		if (start) {
			startRecordingAudio();
		} else {
			stopRecordingAudio();
		}
	}

	private void onPlay(boolean start) {
		if (start) {
			startPlayingAudio(true);
		} else {
			stopPlayingAudio();
		}
	}

	/**
	 * With stopped false the saved recording is left out and only music plays; each source is
	 * released and rebuilt, prepared synchronously and started at 0.8 volume.
	 */
	final void startPlayingAudio(boolean stopped) {
		// the recording is only played back when not recording a new one
		if (stopped == true) {
			if (recordingFile != null && recordingFile.exists()) {
				if (mPlayerRecording != null) {
					mPlayerRecording.release();
					mPlayerRecording = null;
				}
				try {
					mPlayerRecording = new MediaPlayer();
					mPlayerRecording.setDataSource(recordingFile
							.getAbsolutePath());
					mPlayerRecording.prepare();
					mPlayerRecording.start();
					mPlayerRecording.setVolume(Float.parseFloat("0.8"), Float.parseFloat("0.8"));
					// When both files exist, duration_audio ends up holding the music's length,
					// because the music is prepared after the recording.
					Global().duration_audio = mPlayerRecording.getDuration();
				} catch (IOException e) {
					Log.e(LOG_TAG, "play recording failed");
				}
			}
		}

		if (musicFile != null && musicFile.exists()) {
			if (mPlayerMusic != null) {
				mPlayerMusic.release();
				mPlayerMusic = null;
			}
			try {
				mPlayerMusic = new MediaPlayer();
				mPlayerMusic.setDataSource(musicFile.getAbsolutePath());
				mPlayerMusic.prepare();
				mPlayerMusic.start();
				mPlayerMusic.setVolume(Float.parseFloat("0.8"), Float.parseFloat("0.8"));
				Global().duration_audio = mPlayerMusic.getDuration();
			} catch (IOException e) {
				Log.e(LOG_TAG, "play music failed");
			}
		}

		if (originalAudioFile != null && originalAudioFile.exists()) {
			if (mPlayerOiriginalAudio != null) {
				mPlayerOiriginalAudio.release();
				mPlayerOiriginalAudio = null;
			}
			try {
				mPlayerOiriginalAudio = new MediaPlayer();
				mPlayerOiriginalAudio
						.setDataSource(originalAudioFile.getAbsolutePath());
				mPlayerOiriginalAudio.prepare();
				mPlayerOiriginalAudio.start();
			} catch (IOException e) {
				Log.e(LOG_TAG, "play original audio failed");
			}
		}

	}

	/**
	 * Players already null are skipped, so it can be called when nothing is playing or called
	 * twice in a row.
	 */
	final void stopPlayingAudio() {
		Log.i("ActivityAudioAndMusic", "stopPlayingAudio");
		if (mPlayerRecording != null) {
			mPlayerRecording.release();
			mPlayerRecording = null;
		}
		if (mPlayerMusic != null) {
			mPlayerMusic.release();
			mPlayerMusic = null;
		}
		if (mPlayerOiriginalAudio != null) {
			mPlayerOiriginalAudio.release();
			mPlayerOiriginalAudio = null;
		}
	}

	final void startRecordingAudio() {
		// A second start while recording only shows a toast, so one recorder is active at a time.
		if(isRecording){
			ToastCustomed.makeText(this,
					"Recording... Please wait until the video is finished",
					Toast.LENGTH_SHORT).show();
			return;
		}
		isRecording = true;
		disableAllButtons(); 

		// Always the same audio.3gp in the project folder, so a new recording replaces the
		// previous one.
		recordingFile = new File(Global().tempProjectFolder, "audio.3gp");
		mFileName = recordingFile.getAbsolutePath();

		// MediaRecorder needs the source before the output format and the format before the
		// encoder; this gives AAC at 44100 Hz and 96000 bit/s in a 3GP file.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setAudioSamplingRate(44100);
		mRecorder.setAudioEncodingBitRate(96000);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		// prepare() must succeed before start(); the button changes and the hint text sit between
		// the two so they show only for a recorder that prepared.
		try {
			mRecorder.prepare();
			audioRecordbutton.setEnabled(false);
			audioRecordbutton.setAlpha(0.4f);
			audioHint.setVisibility(View.VISIBLE);
			audioHint.setText(getResources().getString(
							R.string.audio_recording_in_progress));
			
			mRecorder.start();
			
			trackEvent("audio", "audio-click", "audio-click-record");
		} catch (IOException e) {
			// Each failure clears the recording flag, detaches the video's completion listener,
			// shows a toast and reports the exception; the three handlers are the same.
			isRecording = false;
			Log.e(LOG_TAG, "prepare() failed");
			videoview.setOnCompletionListener(null);
			ToastCustomed.makeText(this, getResources().getString(R.string.audio_record_failed), Toast.LENGTH_LONG).show();
			CrashReporter.logException(e);
		} catch(IllegalStateException e){
			isRecording = false;
			Log.e(LOG_TAG, "prepare() failed");
			videoview.setOnCompletionListener(null);
			ToastCustomed.makeText(this, getResources().getString(R.string.audio_record_failed), Toast.LENGTH_LONG).show();
			CrashReporter.logException(e);
		} catch(RuntimeException e){
			isRecording = false;
			Log.e(LOG_TAG, "prepare() failed");
			videoview.setOnCompletionListener(null);
			ToastCustomed.makeText(this, getResources().getString(R.string.audio_record_failed), Toast.LENGTH_LONG).show();
			CrashReporter.logException(e);
		}

	}

	/**
	 * stop() then release(); audio.txt is written only after stop() returns, so a recorder that
	 * throws on stop() saves no path, while the flag and the buttons are reset either way.
	 */
	final void stopRecordingAudio() {
			try{
				if (mRecorder != null) {
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;

					rememberRecording();
				}
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
			
			isRecording = false;
		enableAllButtons();

		checkAudioExist();
	}

	/**
	 * Overwrites audio.txt with one line, the recording's absolute path, only if the file exists
	 * on disk.
	 */
	public void rememberRecording() {
		if (recordingFile != null&&recordingFile.exists()) {
			try {
				File file = new File(Global().tempProjectFolder, "audio.txt");
				PrintWriter out;
				out = new PrintWriter(file);
				out.println(recordingFile.getAbsolutePath());
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the first line of audio.txt and keeps it only if it names audio.3gp; ".projects" in it
	 * is rewritten, so "/x/.projects/p1/audio.3gp" becomes "/x/my_projects/p1/audio.3gp".
	 */
	public String retrieveRecording() {
		String filePath = null;
		try {
			File file = new File(Global().tempProjectFolder, "audio.txt");
			if (file.exists()) {
				Scanner s = new Scanner(file);
				if (s.hasNextLine()) {
					String line = s.nextLine();
					filePath = line;
				}
				s.close();
				if (filePath.contains("audio.3gp")) {
					if (filePath.contains(".projects")) {
						filePath = filePath.replace(".projects", "my_projects");
					}
				} else {
					filePath = null;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Same scheme as rememberRecording, with music.txt.
	 */
	public void rememberMusic() {
		if (musicFile!=null && musicFile.exists()) {
			try {
				File file = new File(Global().tempProjectFolder, "music.txt");
				PrintWriter out;
				out = new PrintWriter(file);
				out.println(musicFile.getAbsolutePath());
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first line of music.txt unchanged, with no name check, or null when the file is
	 * absent or empty.
	 */
	public String retrieveMusic() {
		String filePath = null;
		try {
			File file = new File(Global().tempProjectFolder, "music.txt");
			if (file.exists()) {
				Scanner s = new Scanner(file);
				if (s.hasNextLine()) {
					String line = s.nextLine();
					filePath = line;
				}
				s.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return filePath;
	}
}
