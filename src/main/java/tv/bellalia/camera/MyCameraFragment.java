/*
 * Runs a time-lapse camera screen on top of a camera-library fragment. The nested host class gives
 * the library its preview size, picture size, flash and focus settings. It receives each shot as a
 * bitmap, turns it to landscape, saves it into the project folder and shows it as an onion-skin
 * overlay. In auto mode, timeLapseStart runs takePictureRunnable, which either autofocuses (the
 * host's onAutoFocus then calls timeLapseShootOnce) or shoots directly, and each shot schedules
 * the next run after the interval parsed from the interval spinner's label. Manual mode shoots on
 * a button press, or when sound control is on and the microphone level passes a threshold. The UI
 * callbacks, the host and several Handler runnables all share recordingState, isShooting and
 * needToSetPictureParameters.
 */
package tv.bellalia.camera;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tv.bellalia.ActivityIAPBase;
import tv.bellalia.ActivityMain;
import tv.bellalia.ActivityTimeLapse;
import tv.bellalia.ActivityWebView;
import tv.bellalia.Global;
import tv.bellalia.SoundMeter;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class MyCameraFragment extends CameraFragment implements
		SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "MyCameraFragment";
	View rootView = null;
	TextView timelapseNumber = null;
	private Spinner pictureSizeSpinner = null, pictureIntervalSpinner = null;
	ImageView previous_frame = null;

	private Button lockFocus = null, lockExposure = null, lockWhiteBalance = null, beep = null, dim = null;
	private Button airplaneMode = null;
	Bitmap previousFrameBitmap = null;
	private View autofocus_indicator, timelapse_manual_shoot, timelapse_manual_done, pictureIntervalContainer,
			timelapseStart, timelapseFinish, help;
	View timelapsePause;
	/**
	 * -1 means no spinner position has been stored yet; configSpinners restores a position only
	 * when it is 0 or more.
	 */
	int spinner_timelapse_size_position = -1, spinner_timelapse_interval_position = -1;
	/**
	 * Created only when the activity was started with the MARK_INTENT_ADD_PHOTOS extra; saveImage
	 * appends each saved file path, and the stop listener returns the list as the "social-image"
	 * result.
	 */
	ArrayList<String> addedPhotos = null;

	/**
	 * Non-null only while the sound trigger is running: setupNoiseListener creates both the
	 * handler and the runnable, and sets them back to null when it stops the meter.
	 */
	Handler noiseHandler = null;
	Runnable noiseRunnable = null;
	SeekBar zoom = null;
	String flashMode = null;

	TextView timelapse_countdown = null;

	boolean isAutoMode = true;
	boolean isListeningVoiceControl = false;
	boolean isUsingOnion = true;
	private boolean hasBeep = false;

	Switch switch_mode_button = null;
	ToggleButton toggle_voice_control = null, toggle_onion = null;
	/**
	 * Set by the picture size spinner and cleared only after the new size has been applied without
	 * an exception, so a failed attempt is retried on the next poll.
	 */
	boolean needToSetPictureParameters = false;
	/**
	 * Both stay null until the host's getPictureSize and getPreviewSize fill them in; saveImage's
	 * UI runnable reads their widths and heights.
	 */
	Camera.Size currentPictureSize = null, currentPreviewSize = null;
	/**
	 * The widest supported picture size, taken before configSpinners drops sizes over 2000 pixels.
	 */
	private Camera.Size maxNativeSize = null;

	private static final long setPictureParametersDelay = 300;
	private Handler setPictureParametersHandler = new Handler();
	/**
	 * Calls setPictureParametersIfNeeded, which posts this runnable again, so one call keeps a 300
	 * ms poll going until onPause removes the callback.
	 */
	private Runnable setPictureParametersRunnable = new Runnable() {

		@Override
		public void run() {
			setPictureParametersIfNeeded();
		}
	};
	private SpeechRecognizer speechRecognizer = null;
	private Intent srIntent = null;
	List<Camera.Size> supportedPictureSizes = null;
	/**
	 * 0 means idle or paused, 1 means the auto time-lapse is running, and 2 means finished;
	 * onResume restarts recording on 1 and closes the activity on 2.
	 */
	int recordingState = 0;
	/**
	 * hasStarted becomes true on the first start and is never cleared here. isShooting blocks a
	 * second takePicture call until a saveImage callback resets it.
	 */
	boolean hasStarted = false, usingAutoFocus = true, usingTapToFocus = false, isShooting = false;
	Handler takePictureHandler = null;
	Runnable takePictureRunnable = null;
	MediaPlayer beepPlayer = null;
	/**
	 * Milliseconds between auto shots, computed again on every run of takePictureRunnable from the
	 * interval label stored in Global.
	 */
	long interval = 0;
	SoundMeter mSensor = null;

	public static final String USE_FFC = "USE_FFC";

	/**
	 * The flag goes into the fragment's arguments; the host reads it in useFrontFacingCamera, and
	 * tapToFocus reads it to decide whether to show an error.
	 */
	public static MyCameraFragment newInstance(boolean useFFC) {
		MyCameraFragment frag = new MyCameraFragment();

		Bundle args = new Bundle();

		args.putBoolean(USE_FFC, useFFC);
		frag.setArguments(args);

		return (frag);
	}

	/**
	 * Each pass posts itself again before checking anything, so an exception further down never
	 * stops the poll. A pending picture size is applied only when the flag is set, a size exists,
	 * and the camera view has an open camera.
	 */
	final void setPictureParametersIfNeeded() {

		setPictureParametersHandler.postDelayed(setPictureParametersRunnable,
				setPictureParametersDelay);
		if (needToSetPictureParameters && currentPictureSize != null
				&& cameraView != null) {
			if (cameraView.camera != null) {
				try {
					final Camera.Parameters parameters = cameraView.camera
							.getParameters();
					parameters.setPictureSize(currentPictureSize.width,
							currentPictureSize.height);
					// The preview size is picked from the chosen picture size's width and height
					// with display orientation 0, so the preview follows the picture's shape
					// rather than the 1280 x 720 default.
					currentPreviewSize = CameraUtils.getBestAspectPreviewSize(
							0, currentPictureSize.width,
							currentPictureSize.height, parameters);
					parameters.setPreviewSize(currentPreviewSize.width,
							currentPreviewSize.height);
					Log.i(TAG,
							"set Size - picture: "
									+ (currentPictureSize == null ? "null"
											: currentPictureSize.width
													+ " x "
													+ currentPictureSize.height));
					Log.i(TAG,
							"set Size - preview: "
									+ (currentPreviewSize == null ? "null"
											: currentPreviewSize.width
													+ " x "
													+ currentPreviewSize.height));
					// The preview is stopped before the new preview size is set, because the
					// camera API does not allow the preview size to change while the preview runs;
					// previewSize is then updated so the view lays itself out for the new size.
					cameraView.stopPreview();
					cameraView.camera.setParameters(parameters);
					cameraView.previewSize = currentPreviewSize;
					cameraView.restartPreview();
					cameraView.requestLayout();
					// The parameters are read back only to log the preview size the camera really
					// accepted.
					final Camera.Parameters appliedParameters = cameraView.camera
							.getParameters();
					Log.i(TAG,
							"set Size - preview AFTER: "
									+ (appliedParameters.getPreviewSize() == null ? "null"
											: appliedParameters.getPreviewSize().width
													+ " x "
													+ appliedParameters
															.getPreviewSize().height));

					needToSetPictureParameters = false;
				} catch (Exception e) {
					e.printStackTrace();
					// Restarting here keeps a failed change from leaving the preview stopped; the
					// flag is still set, so the next poll tries the same size again.
					cameraView.restartPreview();
				}
			}
		}

	}

	/**
	 * Library callback object: it answers the library's configuration questions and receives focus
	 * results and captured images. It is a static class and holds its fragment in an explicit
	 * field.
	 */
	static class BellaLiaCameraHost extends SimpleCameraHost {

		final MyCameraFragment fragment;
		/**
		 * Returned from getShutterCallback; its onShutter does nothing.
		 */
		final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
			public void onShutter() {
			}
		};

		public BellaLiaCameraHost(MyCameraFragment fragment, Context _ctxt) {
			super(_ctxt);
			this.fragment = fragment;
		}

		@Override
		public boolean useFullBleedPreview() {
			return (true);
		}

		@Override
		public boolean useFrontFacingCamera() {
			// Reads the flag stored by newInstance; a fragment created without those arguments
			// would have no bundle to read.
			return fragment.getArguments().getBoolean(USE_FFC);
		}

		@Override
		public boolean useSingleShotMode() {
			return (false);
		}

		@Override
		public boolean scanSavedImage() {
			return false;
		}

		@Override
		public void autoFocusAvailable() {
		}

		@Override
		public void autoFocusUnavailable() {
		}

		@Override
		public void onCameraFail(CameraHost.FailureReason reason) {
			super.onCameraFail(reason);

			ToastCustomed
					.makeText(fragment.getActivity(),
							"Sorry, but you cannot use the camera now!",
							Toast.LENGTH_LONG).show();
		}

		/**
		 * The library calls this while preparing the preview, the first point where the camera's
		 * capabilities are known, so zoom limits, flash choice, metering support and the size
		 * spinner are all set up from here.
		 */
		@Override
		public Camera.Parameters adjustPreviewParameters(
				Camera.Parameters parameters) {

			// A maximum zoom of 0 means the camera cannot zoom, so the seek bar is disabled
			// instead of being wired to onProgressChanged.
			if (parameters.getMaxZoom() == 0) {
				fragment.zoom.setEnabled(false);
			} else {
				fragment.zoom.setMax(parameters.getMaxZoom());
				fragment.zoom.setOnSeekBarChangeListener(fragment);
			}

			Log.i(TAG, "adjustPreviewParameters()");
			// flashMode gets the first of off, red-eye, auto and on that the camera supports, in
			// that order; it is stored on the fragment and not applied to the parameters here.
			fragment.flashMode = CameraUtils.findBestFlashModeMatch(parameters,
					Camera.Parameters.FLASH_MODE_OFF,
					Camera.Parameters.FLASH_MODE_RED_EYE,
					Camera.Parameters.FLASH_MODE_AUTO,
					Camera.Parameters.FLASH_MODE_ON);

			if (parameters.getMaxNumMeteringAreas() > 0) {
				fragment.meteringAreaSupported = true;
			}

			// Rebuilds the size spinner from this camera's sizes each time preview parameters are
			// adjusted.
			fragment.configSpinners(parameters);

			try {
				// A RuntimeException while choosing the focus mode is only printed, so preview
				// setup still reaches the superclass call below.
				fragment.setDefaultFocusMode(parameters);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			return (super.adjustPreviewParameters(parameters));

		}

		@Override
		public Camera.Parameters adjustPictureParameters(
				PictureTransaction xact, Camera.Parameters parameters) {
			return (super.adjustPictureParameters(xact, parameters));

		}

		@Override
		public CameraHost.RecordingHint getRecordingHint() {
			return (CameraHost.RecordingHint.STILL_ONLY);
		}

		@Override
		public Camera.Size getPictureSize(PictureTransaction xact,
				Camera.Parameters parameters) {

			// The first call picks the largest supported picture size; after that, the size chosen
			// in the spinner (stored in currentPictureSize) is returned unchanged.
			if (fragment.currentPictureSize == null) {
				fragment.currentPictureSize = CameraUtils
						.getLargestPictureSize(this, parameters);
				Log.i(TAG, "currentPictureSize: "
						+ fragment.currentPictureSize.width + ", "
						+ fragment.currentPictureSize.height);

				return fragment.currentPictureSize;
			} else {
				Log.i(TAG, "currentPictureSize: "
						+ fragment.currentPictureSize.width + ", "
						+ fragment.currentPictureSize.height);
				return fragment.currentPictureSize;
			}

		}

		@Override
		public boolean mirrorFFC() {
			return (true);
		}

		@Override
		public Camera.Size getPreviewSize(int displayOrientation, int width,
				int height, Camera.Parameters parameters) {

			// Used only until a preview size exists: the library chooses a size matching 1280 x
			// 720 for the given orientation. setPictureParametersIfNeeded later replaces it with
			// one matched to the chosen picture size.
			if (fragment.currentPreviewSize == null) {

				fragment.currentPreviewSize = CameraUtils
						.getBestAspectPreviewSize(displayOrientation, 1280,
								720, parameters);
			}
			Log.i(TAG, "preview size: " + fragment.currentPreviewSize.width
					+ ", " + fragment.currentPreviewSize.height);

			return fragment.currentPreviewSize;
		}

		@SuppressLint("NewApi")
		@Override
		public void onAutoFocus(boolean success, Camera camera) {

			// Sets the music and system streams to volume 0 on every focus result to silence focus
			// and shutter sounds; these volumes are not restored anywhere in this class.
			try {
				AudioManager amanager = (AudioManager) fragment.getActivity()
						.getSystemService(Context.AUDIO_SERVICE);
				amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				amanager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Turning off the shutter sound needs API 17 and is done only when the camera
				// reports that it can be turned off; errors are printed and ignored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Camera.CameraInfo cinfo = new Camera.CameraInfo();
					Camera.getCameraInfo(getCameraId(), cinfo);

					if (cinfo.canDisableShutterSound) {
						fragment.cameraView.camera.enableShutterSound(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			fragment.hideAutoFocusIndicator();
			// Continues the auto time-lapse chain started by takePictureRunnable. In manual mode, or
			// with the focus locked (a tap only focuses), a focus result never triggers a shot.
			if (fragment.isAutoMode && fragment.recordingState == 1 && fragment.usingAutoFocus) {
				fragment.timeLapseShootOnce();
			}

		}

		/**
		 * Byte-array images are not requested (timeLapseShootOnce sets needByteArray(false)); this
		 * path still resets isShooting so shooting is not blocked.
		 */
		@Override
		public void saveImage(final PictureTransaction xact, byte[] image) {
			Log.i(TAG, "saveImage(PictureTransaction xact, byte[] image)");

			super.saveImage(xact, image);
			fragment.isShooting = false;

		}

		@Override
		public void saveImage(final PictureTransaction xact, Bitmap bitmap) {
			Log.i(TAG, "saveImage(PictureTransaction xact, Bitmap bitmap)");

			Bitmap rotatedBitmap = null;
			try {
				// Portrait bitmaps are turned by -90 degrees so each saved frame is landscape, for
				// example 1080 x 1920 becomes 1920 x 1080; the original is recycled once the
				// turned copy exists.
				if (bitmap.getWidth() < bitmap.getHeight()) {
					Log.i(TAG, "saveImage width " + bitmap.getWidth()
							+ "  height " + bitmap.getHeight());
					rotatedBitmap = UtilsBellaLia.rotateBitmap(bitmap, -90);
					bitmap.recycle();
				} else {
					rotatedBitmap = bitmap;
				}
				File path = getPhotoPath();
				UtilsBellaLia.saveBitmapToFile(rotatedBitmap, path);
				// addedPhotos exists only in add-photos mode; otherwise the path is not recorded.
				if (fragment.addedPhotos != null) {

					fragment.addedPhotos.add(path.getAbsolutePath());
				}

				// The saved bitmap is recycled right away; the overlay below decodes the frame
				// again from the file instead of keeping this one.
				rotatedBitmap.recycle();

				final File finalPath = path;
				// View updates must run on the main thread, so the overlay refresh and counter
				// update are posted through runOnUiThread.
				fragment.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						final double previewRatio = fragment.currentPreviewSize.width
								* 1.0 / fragment.currentPreviewSize.height;
						final double pictureRatio = fragment.currentPictureSize.width
								* 1.0 / fragment.currentPictureSize.height;

						// set previous frame image
						fragment.previous_frame.setImageBitmap(null);
						if (fragment.previousFrameBitmap != null
								&& !fragment.previousFrameBitmap.isRecycled()) {
							fragment.previousFrameBitmap.recycle();
						}

						if (previewRatio >= pictureRatio) {
							// preview is wider
							fragment.previousFrameBitmap = BitmapFactory
									.decodeFile(finalPath.getAbsolutePath());
						} else {
							fragment.previousFrameBitmap = BitmapFactory
									.decodeFile(finalPath.getAbsolutePath());
						}

						// With onion skin on, the new frame starts at half opacity and drops to
						// 0.2 when the animation ends; with it off, the frame shows fully opaque
						// and is then replaced by the empty icon.
						if (fragment.isUsingOnion) {
							fragment.previous_frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
							fragment.previous_frame
									.setImageBitmap(fragment.previousFrameBitmap);
							fragment.previous_frame.setAlpha(0.5f);

						} else {
							fragment.previous_frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
							fragment.previous_frame
									.setImageBitmap(fragment.previousFrameBitmap);
							fragment.previous_frame.setAlpha(1f);
						}

						// The frame counter in ActivityTimeLapse is incremented when this
						// animation ends, not when the file is written, and the label is refreshed
						// from that count.
						Animation photoPushDownOut = AnimationUtils
								.loadAnimation(fragment.getActivity(),
										R.anim.photo_shot_push_down_out);
						photoPushDownOut
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationEnd(
											Animation animation) {
										if (fragment.isUsingOnion) {
											fragment.previous_frame
													.setAlpha(0.2f);
										} else {
											fragment.previous_frame
													.setImageResource(R.drawable.settings_empty_icon);
										}
										// update counter

										((ActivityTimeLapse) fragment
												.getActivity()).timelapseCount++;
										fragment.timelapseNumber
												.setText(""
														+ ((ActivityTimeLapse) fragment
																.getActivity()).timelapseCount);
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationStart(
											Animation animation) {

									}
								});
						fragment.previous_frame.startAnimation(photoPushDownOut);

					}
				});

			} catch (final Exception e) {

				e.printStackTrace();
				// On failure, whichever bitmaps are still live are recycled so the captured memory
				// is freed.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
					rotatedBitmap.recycle();
				}

			}
			// Reached after success and after a caught failure, so the next shot is always allowed
			// once this callback returns.
			fragment.isShooting = false;
		}

		/**
		 * Returns the next file to use for an image, based on the current time.
		 * 
		 * @return path to the file to use
		 */
		@Override
		public File getPhotoPath() {
			// The name is the current time formatted by UtilsBellaLia.dateformat plus ".jpg", inside
			// the project folder. Returns null if the folder lookup throws NullPointerException.
			File path = null;
			try {
				path = new File(((ActivityIAPBase) fragment.getActivity())
						.Global().tempProjectFolder, UtilsBellaLia.dateformat
						.format(new Date()) + ".jpg");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return path;
		}

		@Override
		public Camera.ShutterCallback getShutterCallback() {
			return shutterCallback;
		}
	}

	/**
	 * Inner listener for the size spinner. The selected position indexes supportedPictureSizes, so
	 * it depends on that list being the same sorted and filtered list configSpinners built the
	 * adapter from.
	 */
	public class SpinnerPictureSizeOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		final MyCameraFragment fragment;

		public SpinnerPictureSizeOnItemSelectedListener(
				MyCameraFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int timelapse_size_position, long id) {

			((ActivityIAPBase) getActivity()).Global().timelapse_size = supportedPictureSizes
					.get(timelapse_size_position);
			((ActivityIAPBase) getActivity()).Global().timelapse_size_position = timelapse_size_position;
			// Only marks the size as pending; the 300 ms poll in setPictureParametersIfNeeded
			// applies it to the open camera.
			currentPictureSize = supportedPictureSizes
					.get(timelapse_size_position);
			fragment.needToSetPictureParameters = true;
			spinner_timelapse_size_position = timelapse_size_position;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Keeps speech recognition going continuously: after results, and after the no-match and
	 * speech-timeout errors, it calls setupVoiceListener again. Recognised phrases are only
	 * logged, never acted on.
	 */
	static class VoiceListener implements RecognitionListener {
		final MyCameraFragment fragment;

		VoiceListener(MyCameraFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onBeginningOfSpeech() {
			Log.d(TAG, "VoiceListener onBeginningOfSpeech");
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.d(TAG, "VoiceListener onBufferReceived");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "VoiceListener onEndofSpeech");

		}

		@Override
		public void onError(int error) {
			Log.d(TAG, "VoiceListener error " + error);
			// Any other error code ends the listening loop, because nothing restarts the
			// recognizer.
			if (error == SpeechRecognizer.ERROR_NO_MATCH
					|| error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
				fragment.setupVoiceListener();
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.d(TAG, "VoiceListeneronEvent " + eventType);

		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			Log.d(TAG, "VoiceListener onPartialResults");
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.d(TAG, "VoiceListener onReadyForSpeech");
		}

		@Override
		public void onResults(Bundle results) {
			Log.d(TAG, "VoiceListener onResults: " + results);
			// Each candidate transcription is logged in the order the recognizer returned it.
			ArrayList<String> data = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

			for (int i = 0; i < data.size(); i++) {
				Log.d(TAG, "VoiceListener result: " + data.get(i));
			}
			fragment.setupVoiceListener();

		}

		@Override
		public void onRmsChanged(float rmsdB) {
			Log.d(TAG, "VoiceListener onRmsChanged");
		}

	}

	/**
	 * Stores the selected label text itself in Global; takePictureRunnable later parses the number
	 * and unit from that text.
	 */
	public static class SpinnerPictureIntervalOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		final MyCameraFragment fragment;

		public SpinnerPictureIntervalOnItemSelectedListener(
				MyCameraFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int timelapse_interval_position, long id) {

			((ActivityIAPBase) fragment.getActivity()).Global().timelapse_interval = parent
					.getItemAtPosition(timelapse_interval_position).toString();
			((ActivityIAPBase) fragment.getActivity()).Global().timelapse_interval_position = timelapse_interval_position;
			fragment.spinner_timelapse_interval_position = timelapse_interval_position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * true puts the buttons in the idle state (start usable, pause not, countdown hidden) and
	 * false in the recording state. Finish is usable only after a first start, and from then on
	 * both spinners are disabled and never re-enabled by this method.
	 */
	public void controlButtons(boolean isEnabled) {
		if (isEnabled) {
			timelapseStart.setEnabled(true);
			timelapsePause.setEnabled(false);
			timelapse_countdown.setVisibility(View.GONE);

			timelapseStart.setAlpha(0.8f);
			timelapsePause.setAlpha(0.4f);
		} else {
			timelapseStart.setEnabled(false);
			timelapsePause.setEnabled(true);
			timelapse_countdown.setVisibility(View.VISIBLE);

			timelapseStart.setAlpha(0.4f);
			timelapsePause.setAlpha(0.8f);
		}

		timelapseFinish.setEnabled(false);
		timelapseFinish.setAlpha(0.4f);

		if (hasStarted) {

			timelapseFinish.setEnabled(true);
			timelapseFinish.setAlpha(0.8f);
			pictureSizeSpinner.setEnabled(false);
			pictureIntervalSpinner.setEnabled(false);
		}
	}

	/**
	 * Runs its body once per activity, guarded by hasCreatedFolder. In add-photos mode no new
	 * folder is made and the existing tempProjectFolder is used. Either way, the manual done
	 * button becomes usable afterwards.
	 */
	public void createProjectFolder() {
		if (!((ActivityTimeLapse) getActivity()).hasCreatedFolder) {
			if (getActivity().getIntent().getStringExtra(
					"MARK_INTENT_ADD_PHOTOS") == null) {
				((ActivityIAPBase) getActivity()).Global().tempProjectFolder = ((ActivityIAPBase) getActivity())
						.Global().createProjectFolderFromTimeLapse();
				((ActivityIAPBase) getActivity()).trackEvent("projects",
						"project-create-timelapse", null, 1);
			}
			((ActivityTimeLapse) getActivity()).hasCreatedFolder = true;
			timelapse_manual_done.setEnabled(true);
			timelapse_manual_done.setAlpha(.8f);
		}
	}

	/**
	 * Needs a running preview, otherwise it only shows a toast. It marks the session as started,
	 * switches the buttons to recording, recreates the project folder if it no longer exists, and
	 * runs the first shot at once instead of waiting one interval.
	 */
	public void timeLapseStart() {
		if (!cameraView.inPreview) {
			ToastCustomed

			.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.camera_preview_not_started),
							Toast.LENGTH_LONG).show();
		} else {
			Log.d(TAG, "timelapse start");
			createProjectFolder();

			hasStarted = true;
			recordingState = 1;
			controlButtons(false);

			if (!((ActivityIAPBase) getActivity()).Global().tempProjectFolder
					.exists()) {
				((ActivityIAPBase) getActivity()).Global().tempProjectFolder = ((ActivityIAPBase) getActivity())
						.Global().createProjectFolderFromTimeLapse();
			}

			takePictureRunnable.run();

		}
	}

	/**
	 * Cancels the pending shot but leaves recordingState as it is; callers set the state.
	 */
	public void timeLapseStop() {
		Log.d(TAG, "timelapse stop");
		controlButtons(true);
		// Removes every pending takePictureRunnable post; controlButtons(true) has already hidden
		// the countdown.
		takePictureHandler.removeCallbacksAndMessages(null);

	}

	/**
	 * Turning this on needs the record-audio permission; if that fails the toggle is unchecked and
	 * nothing else happens. The meter runs only in manual mode. In auto mode, or when turning it
	 * off, an existing meter and its poll are torn down.
	 */
	public void setupNoiseListener(boolean isEnabled) {
		if (isEnabled) {
			if (!((ActivityTimeLapse) getActivity())
					.requestPermissionRecordAudioIfNeeded()) {
				// failed grant permission
				toggle_voice_control.setChecked(false);
				return;
			}

			Toast.makeText(getActivity(),
					getActivity().getString(R.string.sound_control_on),
					Toast.LENGTH_SHORT).show();
		}

		if (isAutoMode || !isEnabled) {
			if (mSensor != null) {
				try {
					noiseHandler.removeCallbacksAndMessages(null);
					noiseHandler = null;
					noiseRunnable = null;

					mSensor.stop();
					mSensor = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {

			mSensor = new SoundMeter();
			try {
				mSensor.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			noiseHandler = new Handler();
			noiseRunnable = new Runnable() {

				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The amplitude is multiplied by 10 and a shot fires above 99, so
								// getAmplitude must exceed 9.9; for example 12.3 gives 123 and
								// shoots, and 8.0 gives 80 and does not. The bar string holds one
								// "|" per whole unit, for the log.
								double amp = mSensor.getAmplitude() * 10;
								String sound = "";
								for (int i = 0; i < (int) amp; i++) {
									sound += "|";
								}
								Log.d(TAG, "setupNoiseListener run: " + amp
										+ " = " + sound);
								if (amp > 99) {
									// isShooting inside timeLapseShootOnce keeps a loud sound
									// lasting several polls from starting overlapping shots.
									timeLapseShootOnce();
								}
								// The poll posts itself again every 250 ms from inside the UI
								// runnable, and runs until the handler's callbacks are removed.
								noiseHandler.postDelayed(noiseRunnable, 250);
							}
						});
					}

				}
			};

			noiseHandler.postDelayed(noiseRunnable, 250);

		}

	}

	/**
	 * The first call always creates the recognizer and starts listening. Later calls restart
	 * listening only in manual mode with voice control checked; otherwise they destroy the
	 * recognizer and set it to null.
	 */
	public void setupVoiceListener() {
		if ((!isAutoMode && isListeningVoiceControl) || speechRecognizer == null) {

			if (speechRecognizer == null) {
				speechRecognizer = SpeechRecognizer
						.createSpeechRecognizer(getActivity());
				speechRecognizer.setRecognitionListener(new VoiceListener(this));

				srIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				srIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				srIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
						getActivity().getPackageName());
				// Asks for up to five candidate transcriptions per result.
				srIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

			}
			speechRecognizer.startListening(srIntent);
		} else {
			speechRecognizer.destroy();
			speechRecognizer = null;
		}
	}

	/**
	 * Sorts the camera's picture sizes by width, widest first. Collections.sort is stable, so
	 * sizes of equal width keep the camera's order. It records the widest as maxNativeSize, drops
	 * oversized entries, labels the rest "W x H" and restores earlier spinner positions.
	 */
	public void configSpinners(Camera.Parameters parameters) {
		Log.i(TAG, "configSpinners");
		supportedPictureSizes = parameters.getSupportedPictureSizes();
		Collections.sort(supportedPictureSizes, new Comparator<Camera.Size>() {

			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				if (lhs.width < rhs.width) {
					return 1;
				} else if (lhs.width > rhs.width) {
					return -1;
				} else
					return 0;

			}
		});

		maxNativeSize = supportedPictureSizes.get(0);

		Iterator<Camera.Size> it = supportedPictureSizes.iterator();
		while (it.hasNext()) {
			Camera.Size size = it.next();

			// A size is dropped when either side is over 2000 pixels: for widths 4000, 2592, 1920
			// and 1280 with heights below 2000, only the 1920 and 1280 entries stay.
			if (size.width > 2000 || size.height > 2000)
				it.remove();
		}

		String sizeStringsArray[] = new String[supportedPictureSizes.size()];
		for (int i = 0; i < sizeStringsArray.length; i++) {
			sizeStringsArray[i] = supportedPictureSizes.get(i).width + " x "
					+ supportedPictureSizes.get(i).height;
		}

		ArrayAdapter<CharSequence> adapterTimelapseSize = new ArrayAdapter<CharSequence>(

		getActivity(), android.R.layout.simple_spinner_item, sizeStringsArray);
		adapterTimelapseSize
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		pictureSizeSpinner.setAdapter(adapterTimelapseSize);

		// Positions stored by earlier selections are put back, so a rebuilt adapter keeps the
		// user's choice.
		if (spinner_timelapse_interval_position >= 0) {
			pictureIntervalSpinner
					.setSelection(spinner_timelapse_interval_position);
		}
		if (spinner_timelapse_size_position >= 0) {
			pictureSizeSpinner.setSelection(spinner_timelapse_size_position);
		}
	}

	/**
	 * The recognizer is the one resource here that lives longer than pause and resume, so it is
	 * released only when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (speechRecognizer != null)
			speechRecognizer.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Besides stopping the shot chain, this stops the picture-size poll, releases the beep
		// player and stops the sound meter; onResume creates each of them again.
		super.onPause();
		Log.i(TAG, "onPause recordingState: " + recordingState);

		// recordingState stays 1 here, which lets onResume restart the time-lapse.
		timeLapseStop();
		setPictureParametersHandler
				.removeCallbacks(setPictureParametersRunnable);

		if (beepPlayer != null) {

			beepPlayer.release();
			beepPlayer = null;
		}

		setupNoiseListener(false);

	}

	/**
	 * Recreates the beep player. A recording interrupted by a pause is restarted after 4 seconds,
	 * but only if the preview is running by then. A finished session (state 2) closes the
	 * activity. The sound trigger and the size poll are restarted.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setupBeep();
		Log.i(TAG, "onResume recordingState: " + recordingState);
		if (hasStarted && recordingState == 1) {
			Handler restartTimelapseHandler = new Handler();
			Log.i(TAG, "onResume auto restart timelapse after 4 seconds");

			restartTimelapseHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (cameraView.inPreview) {
						timeLapseStart();
					}

				}
			}, 4000);

		} else if (recordingState == 2) {
			getActivity().finish();
		}
		if (isListeningVoiceControl) {
			setupNoiseListener(true);
		}

		setPictureParametersIfNeeded();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate recordingState: " + recordingState);

		setHasOptionsMenu(true);
		setCameraHost(new BellaLiaCameraHost(this, getActivity()));
	}

	/**
	 * Loads beep.mp3 from assets and prepares it synchronously. Any earlier player is released
	 * first. If loading throws IOException, the player is dropped, so playBeep does nothing.
	 */
	public void setupBeep() {
		try {

			AssetFileDescriptor descriptor;

			if (beepPlayer != null) {
				beepPlayer.release();
			}

			beepPlayer = new MediaPlayer();
			descriptor = getActivity().getAssets().openFd("beep.mp3");
			beepPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());

			beepPlayer.prepare();
			beepPlayer.setVolume(1f, 1f);

			descriptor.close();

		} catch (IOException e) {
			beepPlayer.release();
			beepPlayer = null;
			e.printStackTrace();
		}
	}

	/**
	 * Plays only when a player exists and beeping is switched on; any exception from start is
	 * ignored.
	 */
	public void playBeep() {
		Log.i(TAG, "playBeep - ready");
		if (beepPlayer != null) {
			if (hasBeep)
				try {
					Log.i(TAG, "playBeep - play");
					beepPlayer.start();
				} catch (Exception e) {

				}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView!!");

			rootView = inflater.inflate(R.layout.fragment_timelapse, container,
					false);
			// The library's camera view is added into this layout's R.id.camera container instead
			// of being returned as the root view.
			cameraView = (CameraView) super.onCreateView(inflater, container,
					savedInstanceState);
			((ViewGroup) rootView.findViewById(R.id.camera))
					.addView(cameraView);

			previous_frame = (ImageView) rootView
					.findViewById(R.id.previous_frame);

			// A tap on the overlay focuses only in manual mode or when focus is locked. It returns
			// false so the touch is not consumed.
			previous_frame.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (usingTapToFocus || !isAutoMode) {
						Log.i(TAG, "previous_frame touch: x = " + event.getX()
								+ ", y = " + event.getY());
						tapToFocus(event);
					}
					return false;
				}
			});

			autofocus_indicator = rootView.findViewById(R.id.autofocus_indicator);
			autofocus_indicator.setVisibility(View.GONE);
			zoom = (SeekBar) rootView.findViewById(R.id.zoom);

			timelapseNumber = (TextView) rootView
					.findViewById(R.id.timelapse_number);
			// The count is kept on the activity, so it survives the fragment's view being
			// recreated.
			timelapseNumber.setText(""
					+ ((ActivityTimeLapse) getActivity()).timelapseCount);

			pictureSizeSpinner = (Spinner) rootView
					.findViewById(R.id.pictureSizeSpinner);
			pictureSizeSpinner
					.setOnItemSelectedListener(new SpinnerPictureSizeOnItemSelectedListener(
							this));

			pictureIntervalSpinner = (Spinner) rootView
					.findViewById(R.id.pictureIntervalSpinner);
			pictureIntervalSpinner
					.setOnItemSelectedListener(new SpinnerPictureIntervalOnItemSelectedListener(
							this));

			pictureSizeSpinner.setSelection(0);
			// The interval spinner starts on its second entry.
			pictureIntervalSpinner.setSelection(1);

			// Shared by the finish button and the manual done button. It sets state 2 and copies
			// the chosen size and interval into Global. It then opens the main activity with the
			// project folder's URI, or in add-photos mode returns the added photo paths as the
			// result and finishes.
			View.OnClickListener stopListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					timeLapseStop();
					recordingState = 2;
					if (getActivity() != null) {

						((ActivityIAPBase) getActivity()).Global().sizeExtract = ((ActivityIAPBase) getActivity())
								.Global().timelapse_size.width
								+ " x "
								+ ((ActivityIAPBase) getActivity()).Global().timelapse_size.height;

						Global.framerate_extract = ((ActivityIAPBase) getActivity())
								.Global().timelapse_interval;

						if (isAutoMode) {
							((ActivityIAPBase) getActivity()).trackEvent(
									"timelapse", "timelapse-auto", null, 1);
						} else {
							((ActivityIAPBase) getActivity()).trackEvent(
									"timelapse", "timelapse-manual", null, 1);
						}

						if (getActivity().getIntent().getStringExtra(
								"MARK_INTENT_ADD_PHOTOS") == null) {
							Intent intent = new Intent(getActivity(),
									ActivityMain.class);

							intent.putExtra("previous_project_uri", Uri
									.fromFile(((ActivityIAPBase) getActivity())
											.Global().tempProjectFolder));

							startActivity(intent);
							getActivity()
									.overridePendingTransition(
											R.anim.fragment_slide_left_enter,
											R.anim.fragment_slide_left_exit);

						} else {
							Log.i(TAG, "add more timelapse photos");
							Intent intent = new Intent(getActivity(),
									ActivityMain.class);

							intent.putStringArrayListExtra("social-image",
									addedPhotos);
							getActivity()
									.setResult(
											Activity.RESULT_OK,
											intent);
							getActivity().finish();
							getActivity().overridePendingTransition(
									R.anim.push_down_in, R.anim.push_down_out);

						}
					}
				}
			};

			timelapse_manual_shoot = rootView
					.findViewById(R.id.timelapse_manual_shoot);
			timelapse_manual_shoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					timeLapseShootOnce();
				}
			});
			
			timelapse_manual_done = rootView
					.findViewById(R.id.timelapse_manual_done);
			timelapse_manual_done.setOnClickListener(stopListener);

			timelapseStart = rootView.findViewById(R.id.timelapse_start);
			timelapseStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					timeLapseStart();
				}
			});

			timelapsePause = rootView.findViewById(R.id.timelapse_pause);
			// Pausing sets state 0, so onResume will not restart the time-lapse on its own.
			timelapsePause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					timeLapseStop();
					recordingState = 0;

				}
			});

			pictureIntervalContainer = rootView
					.findViewById(R.id.pictureIntervalContainer);

			timelapseFinish = rootView.findViewById(R.id.timelapse_stop);
			timelapseFinish.setOnClickListener(stopListener);

			airplaneMode = (Button) rootView.findViewById(R.id.set_airplane_mode);
			
			lockFocus = (Button) rootView.findViewById(R.id.lock_focus);

			lockExposure = (Button) rootView.findViewById(R.id.lock_exposure);

			lockWhiteBalance = (Button) rootView.findViewById(R.id.lock_whitebalance);

			beep = (Button) rootView.findViewById(R.id.beep);

			dim = (Button) rootView.findViewById(R.id.dim);

			help = rootView.findViewById(R.id.help);

			timelapse_countdown = (TextView) rootView
					.findViewById(R.id.timelapse_countdown);

			timelapse_countdown.setVisibility(View.GONE);

			// Opens the system airplane-mode settings; when no activity handles that intent, a
			// toast tells the user to change it by hand.
			airplaneMode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(
								Settings.ACTION_AIRPLANE_MODE_SETTINGS);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ToastCustomed

						.makeText(
										getActivity(),
										"Sorry, cannot handle this. Please go to the System's Settings to enable Airplane Mode yourself.",
										Toast.LENGTH_LONG).show();
					}
				}
			});

			lockFocus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLockFocus(v);
				}
			});

			lockExposure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLockExposure(v);

				}
			});
			
			lockWhiteBalance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLockWhiteBalance(v);

				}
			});

			beep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBeepClick(v);

				}
			});

			dim.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDimClick(v);

				}
			});

			// Logs a help event and opens the time-lapse help page in the app's web view activity.
			help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ActivityIAPBase) getActivity()).trackEvent("help",
							"help-timelapse", null, 1);
					Intent intent = new Intent(getActivity(),
							ActivityWebView.class);
					intent.putExtra("url",
							"http://blog.timelapse-app.example/help-time-lapse");
					startActivity(intent);

				}
			});

			// The buttons start in the idle state.
			controlButtons(true);

			takePictureHandler = new Handler();
			// Each run converts the interval label to milliseconds: the number before the first
			// space, used as seconds if the label contains Global's sec or secs text, otherwise as
			// minutes. A seconds label starting with "5" gives 5 x 1000 = 5000 ms; a minutes label
			// starting with "2" gives 2 x 60 x 1000 = 120000 ms.
			takePictureRunnable = new Runnable() {

				@Override
				public void run() {

					interval = 1000;
					Global global = ((ActivityIAPBase) getActivity()).Global();
					if (global.timelapse_interval.contains(global.secString)
							|| global.timelapse_interval
									.contains(global.secsString)) {
						interval = interval
								* Integer.parseInt(global.timelapse_interval
										.substring(0,
												global.timelapse_interval
														.indexOf(" ")));
					} else {
						interval = interval
								* (60 * Integer
										.parseInt(global.timelapse_interval
												.substring(0,
														global.timelapse_interval
																.indexOf(" "))));
					}
					Log.i(TAG, "global.timelapse_interval: "
							+ global.timelapse_interval);
					Log.i(TAG, "global.secsString: " + global.secsString);
					// When the preview is not running nothing is shot and nothing is rescheduled,
					// so the auto chain ends here.
					if (cameraView.inPreview) {
						if (usingAutoFocus) {
							// With autofocus on, the shot happens in the host's onAutoFocus
							// callback after focusing finishes, not here.
							autoFocus();
						} else {
							timeLapseShootOnce();
						}

					}

				}

			};

			toggle_voice_control = (ToggleButton) rootView
					.findViewById(R.id.toggle_voice_control);
			toggle_voice_control
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The field is updated before setupNoiseListener runs; if permission
							// is refused, that method unchecks the toggle, which runs this
							// listener again with false.
							isListeningVoiceControl = isChecked;
							setupNoiseListener(isListeningVoiceControl);
						}
					});

			toggle_onion = (ToggleButton) rootView
					.findViewById(R.id.toggle_onion);
			toggle_onion
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							isUsingOnion = isChecked;

							if (isUsingOnion) {
								ToastCustomed

								.makeText(

								getActivity(),
								getResources()
										.getString(R.string.onion_enabled),
								Toast.LENGTH_SHORT).show();
							} else {
								ToastCustomed

								.makeText(

								getActivity(),
								getResources()
										.getString(R.string.onion_disabled),
								Toast.LENGTH_SHORT).show();
							}
							// Turning onion skin on shows the last frame at 0.2 opacity, if one is
							// still live; turning it off, or having no frame yet, shows the empty
							// icon.
							if (isUsingOnion && previousFrameBitmap != null
									&& !previousFrameBitmap.isRecycled()) {
								previous_frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
								previous_frame
										.setImageBitmap(previousFrameBitmap);
								previous_frame.setAlpha(0.2f);
							} else {
								previous_frame
										.setImageResource(R.drawable.settings_empty_icon);
							}
						}

					});

			switch_mode_button = (Switch) rootView
					.findViewById(R.id.switch_mode_button);
			switch_mode_button
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// Checked means manual mode. A running auto time-lapse is paused
							// through the pause button, which sets recordingState to 0. Going back to
							// auto unchecks voice control, which stops the sound trigger.
							isAutoMode = !isChecked;

							if (!isAutoMode) {
								if (recordingState == 1) {

									timelapsePause.performClick();
								}
							}

							if (isAutoMode) {

								toggle_voice_control.setChecked(false);
							}

							refreshUIforAutoMode();
						}
					});

			refreshUIforAutoMode();

			// Add-photos mode continues an existing project: the counter starts from the
			// frames_length extra, the last_frame file is shown as the overlay, and addedPhotos
			// starts collecting new frame paths.
			if (getActivity().getIntent().getStringExtra(
					"MARK_INTENT_ADD_PHOTOS") != null) {
				int frames_length = getActivity().getIntent().getIntExtra(
						"frames_length", 0);

				((ActivityTimeLapse) getActivity()).timelapseCount = frames_length;
				timelapseNumber.setText(""
						+ ((ActivityTimeLapse) getActivity()).timelapseCount);
				previous_frame.setImageBitmap(null);

				if (previousFrameBitmap != null
						&& !previousFrameBitmap.isRecycled()) {
					previousFrameBitmap.recycle();
				}

				File lastFrameFile = (File) getActivity().getIntent()
						.getSerializableExtra(
								"last_frame");

				if (lastFrameFile != null) {
					previousFrameBitmap = BitmapFactory
							.decodeFile(lastFrameFile.getAbsolutePath());

					if (isUsingOnion) {
						previous_frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
						previous_frame.setImageBitmap(previousFrameBitmap);
						previous_frame.setAlpha(0.5f);

					} else {

						previous_frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
						previous_frame.setImageBitmap(previousFrameBitmap);
						previous_frame.setAlpha(1f);
					}
				}

				addedPhotos = new ArrayList<String>();
			}

		return (rootView);
	}

	/**
	 * Manual mode hides the interval, focus-lock, start, pause, finish, help and dim controls and
	 * shows the shoot, done and voice controls; auto mode does the reverse. Done stays disabled
	 * until the first shot creates the project folder.
	 */
	public void refreshUIforAutoMode() {
		if (!isAutoMode) {
			ToastCustomed

					.makeText(getActivity(), getActivity().getResources().getString(R.string.lock_focus_msg),
					Toast.LENGTH_SHORT).show();
			pictureIntervalContainer.setVisibility(View.GONE);

			lockFocus.setVisibility(View.GONE);

			timelapseStart.setVisibility(View.GONE);
			timelapsePause.setVisibility(View.GONE);
			timelapseFinish.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			dim.setVisibility(View.GONE);

			timelapse_manual_shoot.setVisibility(View.VISIBLE);
			timelapse_manual_done.setVisibility(View.VISIBLE);
			toggle_voice_control.setVisibility(View.VISIBLE);

			if (!((ActivityTimeLapse) getActivity()).hasCreatedFolder) {
				timelapse_manual_done.setEnabled(false);
				timelapse_manual_done.setAlpha(0.4f);
			}
		} else {

			pictureIntervalContainer.setVisibility(View.VISIBLE);

			lockFocus.setVisibility(View.VISIBLE);

			timelapseStart.setVisibility(View.VISIBLE);
			timelapsePause.setVisibility(View.VISIBLE);
			timelapseFinish.setVisibility(View.VISIBLE);
			help.setVisibility(View.VISIBLE);

			dim.setVisibility(View.VISIBLE);
			timelapse_manual_shoot.setVisibility(View.GONE);
			timelapse_manual_done.setVisibility(View.GONE);

			toggle_voice_control.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets auto focus only when the camera lists it; otherwise the parameters are left as they
	 * are.
	 */
	public void setDefaultFocusMode(Camera.Parameters parameters) {
		List<String> supportedFocusMode = parameters
				.getSupportedFocusModes();

		if (supportedFocusMode != null && parameters != null
				&& supportedFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			Log.i(TAG, "setDefaultFocusMode: Parameters.FOCUS_MODE_AUTO");
		}
	}

	/**
	 * The button's own label holds the state: if it reads the nobeep text, beeping is turned off;
	 * otherwise it is turned on and one beep plays at once as confirmation.
	 */
	public void onBeepClick(View v) {

		Resources res = getActivity().getResources();
		if (res.getString(R.string.nobeep).equals(beep.getText())) {
			hasBeep = false;
			ToastCustomed

			.makeText(

					getActivity(),

					res.getString(R.string.beep), Toast.LENGTH_SHORT)
					.show();

			((Button) v).setText(res.getString(R.string.beep));

		} else {
			hasBeep = true;
			ToastCustomed

			.makeText(
					getActivity(),

					res.getString(R.string.nobeep), Toast.LENGTH_SHORT)
					.show();
			playBeep();
			((Button) v).setText(res.getString(R.string.nobeep));

		}

	}

	/**
	 * The button label holds the state. Dimming sets this window's brightness to 0.01; undoing it
	 * sets the override to none, so the window follows the system brightness again. Failures only
	 * show a toast.
	 */
	public void onDimClick(View v) {

		Resources res = getActivity().getResources();
		if (res.getString(R.string.no_dim).equals(dim.getText())) {
			try {
				WindowManager.LayoutParams params = getActivity().getWindow()
						.getAttributes();
				params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				getActivity().getWindow().setAttributes(params);

				ToastCustomed

				.makeText(

						getActivity(),

						res.getString(R.string.screen_dim_disabled),

						Toast.LENGTH_SHORT).show();
				((Button) v).setText(res.getString(R.string.dim_screen));
			} catch (Exception e) {
				e.printStackTrace();
				ToastCustomed

				.makeText(
						getActivity(),

						res.getString(R.string.dim_screen_failed), Toast.LENGTH_LONG)
						.show();
			}

		} else {
			try {
				WindowManager.LayoutParams params = getActivity().getWindow()
						.getAttributes();
				params.screenBrightness = 0.01f;

				getActivity().getWindow().setAttributes(params);
				ToastCustomed

				.makeText(
						getActivity(),

						res.getString(R.string.screen_dim_enabled), Toast.LENGTH_SHORT)
						.show();
				((Button) v).setText(res.getString(R.string.no_dim));
			} catch (Exception e) {
				e.printStackTrace();
				ToastCustomed

				.makeText(
						getActivity(),

						res.getString(R.string.dim_screen_failed), Toast.LENGTH_LONG)
						.show();

			}

		}

	}

	/**
	 * Locking turns off autofocus before each auto shot, so takePictureRunnable shoots at once and
	 * taps on the overlay focus instead; unlocking does the reverse. The label holds the state.
	 */
	public void onLockFocus(View v) {
		Resources res = getActivity().getResources();
		if (((Button) v).getText().toString()
				.equals(res.getString(R.string.lock_focus))) {
			usingAutoFocus = false;
			usingTapToFocus = true;
			ToastCustomed

			.makeText(
					getActivity(),

					res.getString(R.string.lock_focus_msg), Toast.LENGTH_SHORT).show();
			((Button) v).setText(res.getString(R.string.unlock_focus));
		} else {
			usingAutoFocus = true;
			usingTapToFocus = false;
			ToastCustomed

			.makeText(
					getActivity(),

					res.getString(R.string.unlock_focus_msg), Toast.LENGTH_SHORT).show();
			((Button) v).setText(res.getString(R.string.lock_focus));
		}
	}

	/**
	 * Flips the camera's auto-exposure lock based on its current value. Any RuntimeException,
	 * including one from a missing camera, ends in a failure toast.
	 */
	public void onLockExposure(View v) {
		try {
			Camera mCamera = cameraView.camera;
			Camera.Parameters params = mCamera.getParameters();
			if (params.isAutoExposureLockSupported()) {
				if (params.getAutoExposureLock() == true) {
					params.setAutoExposureLock(false);
					mCamera.setParameters(params);
					ToastCustomed

					.makeText(getActivity(), "Auto exposure enabled", Toast.LENGTH_SHORT)
							.show();
				} else {
					params.setAutoExposureLock(true);
					mCamera.setParameters(params);
					ToastCustomed

					.makeText(getActivity(), "Exposure is locked", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				ToastCustomed

				.makeText(getActivity(), "Auto exposure lock is not supported",
						Toast.LENGTH_SHORT).show();
			}
		}
		catch (RuntimeException e) {
			ToastCustomed

			.makeText(getActivity(), "Lock exposure failed", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same pattern as onLockExposure, but for the auto white balance lock.
	 */
	public void onLockWhiteBalance(View v) {
		try {
			Camera mCamera = cameraView.camera;
			Camera.Parameters params = mCamera.getParameters();
			if (params.isAutoWhiteBalanceLockSupported()) {
				if (params.getAutoWhiteBalanceLock() == true) {
					params.setAutoWhiteBalanceLock(false);
					mCamera.setParameters(params);
					ToastCustomed

					.makeText(getActivity(), "Auto white balance enabled", Toast.LENGTH_SHORT)
							.show();
				} else {
					params.setAutoWhiteBalanceLock(true);
					mCamera.setParameters(params);
					ToastCustomed

					.makeText(getActivity(), "White balance is locked", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				ToastCustomed

				.makeText(getActivity(), "Auto white balance lock is not supported",
						Toast.LENGTH_SHORT).show();
			}
		}
		catch (RuntimeException e) {
			ToastCustomed

			.makeText(getActivity(), "Lock white balance failed", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Set by the host when the camera reports at least one metering area; tapToFocus sets a
	 * metering area only when this is true.
	 */
	boolean meteringAreaSupported = false;
	/**
	 * Side length in view pixels of the focus tap area and of the focus indicator square.
	 */
	final int focusAreaSize = 200;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags zoom. The seek bar stays disabled until the zoom finishes, so a new zoom
		// is never requested while one is running.
		if (fromUser) {
			zoom.setEnabled(false);

			zoomTo(zoom.getProgress()).onComplete(new Runnable() {
				@Override
				public void run() {
					zoom.setEnabled(true);
				}
			}).go();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Callbacks the host activity provides for single shot mode.
	 */
	public static interface Contract {
		void setSingleShotMode(boolean mode);

		boolean isSingleShotMode();
	}

	/**
	 * Casts the host activity, so an activity that does not implement Contract makes this throw
	 * ClassCastException.
	 */
	Contract getContract() {
		return ((Contract) getActivity());
	}

	/**
	 * Runs only while auto recording (recordingState == 1). The countdown ticks every 100 ms and
	 * shows seconds with one decimal, so 5000 ms starts near "5.0". At the end it shows the
	 * autofocus label when autofocus is on.
	 */
	private void autoShootNext() {
		if (takePictureHandler != null && takePictureRunnable != null
				&& recordingState == 1) {
			// The next run is scheduled one interval after the shot was requested, not after the
			// image was saved; with a 5000 ms interval it runs 5 seconds after takePicture.
			takePictureHandler.postDelayed(takePictureRunnable, interval);

			timelapse_countdown.setVisibility(View.VISIBLE);
			new CountDownTimer(interval, 100) {

				@Override
				public void onTick(long millisUntilFinished) {
					timelapse_countdown.setText(String.format("%.1f",
							millisUntilFinished / 1000f));
				}

				@Override
				public void onFinish() {
					if (getActivity() != null && usingAutoFocus) {
						timelapse_countdown.setText(getActivity()
								.getResources()
								.getString(R.string.auto_focusing));
					}

				}
			}.start();
		}

	}

	/**
	 * isShooting allows only one shot at a time. Any running autofocus is cancelled, the project
	 * folder is created on first use, and only a bitmap is requested, so the host's bitmap
	 * saveImage handles the result. If takePicture throws, the flag is cleared and the auto chain
	 * stops, because autoShootNext is never reached.
	 */
	public void timeLapseShootOnce() {
		if (!isShooting) {
			if (cameraView != null && cameraView.inPreview) {
				isShooting = true;
				cameraView.camera.cancelAutoFocus();
				Log.i(TAG, "createProjectFolder();");
				createProjectFolder();

				final PictureTransaction xact = new PictureTransaction(
						getCameraHost());
				xact.needBitmap(true);
				xact.needByteArray(false);

				if (cameraView.inPreview) {
					try {
						takePicture(xact);
						// The beep plays once the picture request has been made, not when the
						// image is saved.
						playBeep();
						if (isAutoMode && recordingState == 1) {
							autoShootNext();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						isShooting = false;
					}

				}
			}

		}

	}

	/**
	 * Focuses on the tapped point using a 200-pixel focus square and, where supported, a 300-pixel
	 * metering square (1.5 times larger), both with weight 1000. It then starts autofocus and
	 * shows the indicator. If setting the parameters fails, a toast appears only for the back
	 * camera.
	 */
	protected void tapToFocus(MotionEvent e) {

		if (cameraView != null && cameraView.inPreview) {
			cameraView.camera.cancelAutoFocus();

			Rect focusRect = calculateTapArea(e.getX(), e.getY(), 1f);
			Rect meteringRect = calculateTapArea(e.getX(), e.getY(), 1.5f);
			Camera.Parameters parameters = cameraView.camera.getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

			List<Camera.Area> focusList = new ArrayList<Camera.Area>();
			Camera.Area focusArea = new Camera.Area(focusRect, 1000);
			focusList.add(focusArea);

			parameters.setFocusAreas(focusList);
			if (meteringAreaSupported) {
				List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
				Camera.Area meteringArea = new Camera.Area(meteringRect, 1000);
				meteringList.add(meteringArea);
				parameters.setMeteringAreas(meteringList);
			}
			try {
				cameraView.camera.setParameters(parameters);

				autoFocus();

				showAutoFocusIndicator(e);
				Log.i(TAG, "cameraView focusRect: left = " + focusRect.left
						+ ", top = " + focusRect.top + ", right = "
						+ focusRect.right + ", bottom = " + focusRect.bottom);
			} catch (RuntimeException exception) {

				if (!getArguments().getBoolean(USE_FFC)) {
					ToastCustomed

					.makeText(getActivity(),
							getActivity().getResources().getString(
									R.string.tab_to_focus_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Centres a 200-pixel indicator square on the tap by setting the left and top margins to the
	 * tap point minus 100.
	 */
	private void showAutoFocusIndicator(MotionEvent e) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) autofocus_indicator
				.getLayoutParams();
		params.setMargins((int) e.getX() - (focusAreaSize / 2), (int) e.getY()
				- (focusAreaSize / 2), 0, 0);
		params.width = focusAreaSize;
		params.height = focusAreaSize;
		autofocus_indicator.setLayoutParams(params);
		autofocus_indicator.setVisibility(View.VISIBLE);

		Animation anim = AnimationUtils.loadAnimation(getActivity(),

		R.anim.autofocus_indicator_scaledown);
		autofocus_indicator.startAnimation(anim);
	}

	final void hideAutoFocusIndicator() {
		autofocus_indicator.setVisibility(View.GONE);
	}

	// Maps a tap position on the view to the camera's -1000..1000 area coordinates
	private Rect calculateTapArea(float x, float y, float coefficient) {
		// Example: a 1000 x 800 view tapped at (500, 400) with coefficient 1 gives a 200-pixel
		// area with left 400 and top 300, mapped to (-200, -250, 200, 250). Clamping keeps the
		// square inside the view, so the mapped values stay within -1000..1000; the integer
		// division rounds each edge toward zero.
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		int left = clamp((int) x - areaSize / 2, 0,
				cameraView.getWidth() - areaSize);
		int top = clamp((int) y - areaSize / 2, 0,
				cameraView.getHeight() - areaSize);

		Rect rect = new Rect();
		rect.set(left * 2000 / cameraView.getWidth() - 1000, top * 2000
				/ cameraView.getHeight() - 1000,
				(left + areaSize) * 2000 / cameraView.getWidth() - 1000,
				(top + areaSize) * 2000 / cameraView.getHeight() - 1000);
		return rect;
	}

	/**
	 * The upper bound is checked before the lower bound.
	 */
	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}
}
