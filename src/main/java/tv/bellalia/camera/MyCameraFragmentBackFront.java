/*
 * Runs a time-lapse camera screen: it places the library's camera preview into a layout with
 * start, pause and finish buttons, spinners for picture size and interval, a zoom bar, and toggles
 * for focus, exposure, white balance and beep. Start creates a project folder in the shared Global
 * state and runs takePictureRunnable, which turns the interval label into milliseconds, asks for
 * autofocus while the preview runs and posts itself again. DemoCameraHost.onAutoFocus then counts
 * a frame and takes a picture, and saveImage turns portrait bitmaps to landscape and writes them
 * as JPEG files into the project folder. Pause removes the pending runnable, and finish also
 * copies size and interval into Global and opens ActivityMain with the folder's URI. onPause stops
 * the loop and releases the beep player, which onResume builds again.
 */
package tv.bellalia.camera;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tv.bellalia.ActivityIAPBase;
import tv.bellalia.ActivityMain;
import tv.bellalia.ActivityWebView;
import tv.bellalia.Global;
import tv.bellalia.UtilsBellaLia;
import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

/**
 * Implements OnSeekBarChangeListener so the zoom bar reports its changes straight to this
 * fragment.
 */
public class MyCameraFragmentBackFront extends CameraFragment implements OnSeekBarChangeListener {

    /**
     * Also serves as the key of the front-camera flag in the arguments Bundle, written by
     * newInstance and read by DemoCameraHost.useFrontFacingCamera.
     */
    private static final String TAG = "MyCameraFragmentBackFront";

    /**
     * Set directly by newInstance; autoFocusAvailable and saveImage read it to choose between a
     * real focus and a direct callback, and between a -90 and a +90 degree turn.
     */
    public boolean useFFC = false;
    /**
     * Guards autoFocusAvailable so the first focus runs once per fragment instance; nothing in
     * this class sets it back to false.
     */
    public boolean hasTakenPicture = false;

    /**
     * Stores the flag both in the field and in the arguments Bundle; the camera host reads the
     * Bundle copy, so the arguments must be set before the camera opens.
     */
    public static MyCameraFragmentBackFront newInstance(boolean useFrontFacingCamera) {

        MyCameraFragmentBackFront f = new MyCameraFragmentBackFront();
        Bundle args = new Bundle();

        f.useFFC = useFrontFacingCamera;
        Log.i(TAG, "MyCameraFragmentBackFront newInstance " + useFrontFacingCamera);
        args.putBoolean(TAG, useFrontFacingCamera);
        f.setArguments(args);
        return f;
    }

    private MenuItem singleShotItem = null;
    private MenuItem autoFocusItem = null;
    private MenuItem takePictureItem = null;
    private boolean singleShotProcessing = false;

    /**
     * The three session buttons are enabled and dimmed together by controlButtons.
     */
    private View timelapseStart;
    private View timelapseFinish;
    private View timelapsePause;

    private View help;

    private Button airplaneMode;
    private Button lockFocus;
    private Button lockExposure;
    private Button lockWhiteBalance;
    private Button beep;


    private Spinner pictureSizeSpinner;
    private Spinner pictureIntervalSpinner;


    /**
     * Its maximum is set in adjustPreviewParameters from the camera's zoom levels, so progress
     * values map directly onto zoom levels.
     */
    SeekBar zoom = null;

    /**
     * Shared by getPictureSize, configSpinners and the size spinner listener, which indexes it by
     * spinner position. Whichever of the first two fills it leaves it non-null, and configSpinners
     * builds the spinner adapter only while it is still null.
     */
    List<Size> supportedPictureSizes;

    /**
     * Incremented in onAutoFocus for each picture request and shown in timelapseNumber.
     */
    int timelapseCount = 0;
    /**
     * Delay in milliseconds between runs, recomputed from the interval label on every run of
     * takePictureRunnable.
     */
    long interval;
    TextView timelapseNumber;

    /**
     * Toggled by onBeepClick; playBeep makes a sound only while it is true.
     */
    private boolean hasBeep = false;
    /**
     * Set by the first timeLapseStart and not cleared in this class. It lets onAutoFocus take
     * pictures, enables Finish and locks both spinners.
     */
    boolean hasStarted = false;

    /**
     * isStart true is the idle or paused state, where Start is active; false is the running state,
     * where Pause is active. Example: on the first start, controlButtons(false) leaves Start
     * disabled at 0.4 alpha and Pause enabled at 0.8. Because hasStarted is already true, Finish
     * is enabled at 0.8 and the spinners are disabled, and nothing here enables them again.
     */
    public void controlButtons(boolean isStart) {

        if (isStart == true) {
            timelapseStart.setEnabled(true);
            timelapsePause.setEnabled(false);
            timelapseStart.setAlpha(0.8f);
            timelapsePause.setAlpha(0.4f);
        } else {
            timelapseStart.setEnabled(false);
            timelapsePause.setEnabled(true);
            timelapseStart.setAlpha(0.4f);
            timelapsePause.setAlpha(0.8f);
        }
        timelapseFinish.setEnabled(false);
        timelapseFinish.setAlpha(0.4f);

        if (hasStarted == true) {
            timelapseFinish.setEnabled(true);
            timelapseFinish.setAlpha(0.8f);

            pictureSizeSpinner.setEnabled(false);
            pictureIntervalSpinner.setEnabled(false);
        }
    }

    /**
     * If the preview isn't running, it restarts the preview, shows a message and returns, so the
     * user must press Start again. The first call creates the project folder and records an event,
     * while later calls resume with the same folder. The runnable then runs at once on the calling
     * thread.
     */
    public void timeLapseStart() {

        if (cameraView.inPreview == false) {

            cameraView.restartPreview();
            ToastCustomed.makeText(getActivity(), getActivity().getResources().getString(R.string.camera_preview_not_started), Toast.LENGTH_LONG).show();
            return;
        }

        Log.d(TAG, "timelapse start");

        if (hasStarted == false) {

            ((ActivityIAPBase) getActivity()).Global().tempProjectFolder = ((ActivityIAPBase) getActivity()).Global().createProjectFolderFromTimeLapse();

            ((ActivityIAPBase) getActivity()).trackEvent("projects", "project-create-timelapse", null, 1L);

            hasStarted = true;
        }

        controlButtons(false);

        // If the folder was removed between sessions, a new one is created so saveImage still has
        // a directory to write into.
        if (((ActivityIAPBase) getActivity()).Global().tempProjectFolder.exists() == false) {
            ((ActivityIAPBase) getActivity()).Global().tempProjectFolder = ((ActivityIAPBase) getActivity()).Global().createProjectFolderFromTimeLapse();
        }

        // Called directly rather than posted, so the first focus request happens at once and the
        // runnable schedules the following ones.
        takePictureRunnable.run();
    }

    /**
     * Resets the buttons and removes the pending runnable. A focus already requested can still
     * reach onAutoFocus, and because hasStarted stays true it can still take one picture.
     */
    public void timeLapseStop() {

        Log.d(TAG, "timelapse stop");

        controlButtons(true);

        takePictureHandler.removeCallbacks(takePictureRunnable);
    }

    /**
     * Created in onCreateView on the main thread; takePictureRunnable reposts itself through it,
     * and timeLapseStop removes it from it.
     */
    Handler takePictureHandler;
    Runnable takePictureRunnable;

    /**
     * Stopping the loop here keeps the runnable from requesting focus while the fragment is
     * paused; the beep player is released and set to null so playBeep does nothing until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        timeLapseStop();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Pairs with onPause: the beep player released there is rebuilt here.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupBeep();
    }

    /**
     * The host must be set before the superclass builds its CameraView in onCreateView, because
     * the host decides which camera is used and how pictures are handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setCameraHost(new DemoCameraHost(getActivity()));
    }

    /**
     * One player for the beep sound, replaced by every setupBeep call.
     */
    MediaPlayer mediaPlayer;

    /**
     * Releases any earlier player, then loads beep.mp3 from the assets and prepares it
     * synchronously. On IOException the new player is released and set to null, so playBeep stays
     * silent.
     */
    public void setupBeep() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();

            AssetFileDescriptor afd = getActivity().getAssets().openFd("beep.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);

            afd.close();
        } catch (IOException ioe) {
            mediaPlayer.release();
            mediaPlayer = null;
            ioe.printStackTrace();
        }
    }

    /**
     * Needs both a prepared player and hasBeep. Any exception from start, such as an illegal
     * player state, is swallowed so a failed beep never stops a capture.
     */
    public void playBeep() {
        Log.i(TAG, "playBeep - ready");
        if (mediaPlayer != null && hasBeep) {
            try {
                Log.i(TAG, "playBeep - play");
                mediaPlayer.start();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Takes the CameraView built by the superclass and puts it into the camera container of the
     * fragment_timelapse layout. It then wires every control, puts the buttons in the idle state
     * and creates the handler and runnable that drive the session.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        cameraView = (CameraView) super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_timelapse, container, false);
        ViewGroup previewViewPort = (ViewGroup) view.findViewById(R.id.camera);
        previewViewPort.addView(this.cameraView);

        zoom = (SeekBar) view.findViewById(R.id.zoom);
        zoom.setOnSeekBarChangeListener(this);

        timelapseNumber = (TextView) view.findViewById(R.id.timelapse_number);
        // Shows the count kept in the field, so a view created again keeps the number of frames
        // already taken.
        timelapseNumber.setText("" + timelapseCount);

        pictureSizeSpinner = (Spinner) view.findViewById(R.id.pictureSizeSpinner);
        pictureSizeSpinner.setOnItemSelectedListener(new SpinnerPictureSizeOnItemSelectedListener());

        pictureIntervalSpinner = (Spinner) view.findViewById(R.id.pictureIntervalSpinner);
        pictureIntervalSpinner.setOnItemSelectedListener(new SpinnerPictureIntervalOnItemSelectedListener());

        pictureSizeSpinner.setSelection(0);
        pictureIntervalSpinner.setSelection(0);


        timelapseStart = view.findViewById(R.id.timelapse_start);
        timelapseStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeLapseStart();
            }
        });


        timelapsePause = view.findViewById(R.id.timelapse_pause);
        timelapsePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeLapseStop();
            }
        });

        // The finish button has the id timelapse_stop. It stops the loop and passes the chosen
        // size as "W x H" and the interval label on through Global. It reads timelapse_size.width,
        // so a size must have been chosen by the spinner first.
        timelapseFinish = view.findViewById(R.id.timelapse_stop);
        timelapseFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeLapseStop();
                ((ActivityIAPBase) getActivity()).Global().sizeExtract = ((ActivityIAPBase) getActivity()).Global().timelapse_size.width + " x " + ((ActivityIAPBase) getActivity()).Global().timelapse_size.height;
                Global.framerate_extract = ((ActivityIAPBase) getActivity()).Global().timelapse_interval;

                Intent intent = new Intent(getActivity(), ActivityMain.class);

                // The next screen receives the project folder as a file URI under the key
                // previous_project_uri.
                intent.putExtra("previous_project_uri", Uri.fromFile(((ActivityIAPBase) getActivity()).Global().tempProjectFolder));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit);
            }
        });


        airplaneMode = (Button) view.findViewById(R.id.set_airplane_mode);
        lockFocus = (Button) view.findViewById(R.id.lock_focus);
        lockExposure = (Button) view.findViewById(R.id.lock_exposure);
        lockWhiteBalance = (Button) view.findViewById(R.id.lock_whitebalance);
        beep = (Button) view.findViewById(R.id.beep);


        // Opens the system airplane-mode settings; if no activity handles that intent, a message
        // asks the user to do it by hand.
        airplaneMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                } catch (ActivityNotFoundException anfe) {
                    ToastCustomed.makeText(getActivity(), "Sorry, cannot handle this. Please go to the System's Settings to enable Airplane Mode yourself.", Toast.LENGTH_LONG).show();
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


        // Records a help event and opens ActivityWebView with the address of a help page under the
        // url extra.
        help = view.findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityIAPBase) getActivity()).trackEvent("help", "help-timelapse", null, 1L);
                Intent intent = new Intent(getActivity(), ActivityWebView.class);
                intent.putExtra("url", "http://blog.example/help-time-lapse");
                startActivity(intent);
            }
        });


        controlButtons(true);
        takePictureHandler = new Handler();
        takePictureRunnable = new Runnable() {
            @Override
            public void run() {
                // Works out the delay, triggers a focus and posts itself again after that delay.
                // The capture itself is started from onAutoFocus once focus succeeds.
                interval = 1000;



                // The label is expected to begin with an integer followed by a space. If it
                // contains Global's secString or secsString, the number counts seconds; otherwise
                // it counts minutes. Example: a leading 5 with a seconds unit gives 1000 * 5 =
                // 5000 ms, and a leading 2 in minutes gives 1000 * (2 * 60) = 120000 ms. A label
                // with no space or no leading integer throws here.
                if(((ActivityIAPBase) getActivity()).Global().timelapse_interval.contains(((ActivityIAPBase) getActivity()).Global().secString) ||
                        ((ActivityIAPBase) getActivity()).Global().timelapse_interval.contains(((ActivityIAPBase) getActivity()).Global().secsString)) {

                    interval = interval *  Integer.parseInt(
                            ((ActivityIAPBase) getActivity()).Global().timelapse_interval.substring(0, ((ActivityIAPBase) getActivity()).Global().timelapse_interval.indexOf(" ")));
                }else{
                    //minutes
                    interval = interval * ( Integer.parseInt(
                            ((ActivityIAPBase) getActivity()).Global().timelapse_interval.substring(0, ((ActivityIAPBase) getActivity()).Global().timelapse_interval.indexOf(" ")))*60);
                }


                Log.i(TAG, "runnable running, interval: " + interval);

                // Focus is requested only while the preview runs, but the runnable posts itself
                // again either way, so the loop keeps going and resumes capturing once the preview
                // is back.
                if (cameraView.inPreview == true) {
                    autoFocus();
                }
                // The next run is timed from this run, not from the end of the capture it starts.
                takePictureHandler.postDelayed(this, interval);

            }
        };

        return (view);
    }


    /**
     * Interface the host activity is expected to implement; getContract casts the activity and
     * throws ClassCastException if it doesn't implement it.
     */
    public interface Contract {

        boolean isSingleShotMode();

        void setSingleShotMode(boolean mode);
    }


    Contract getContract() {
        return ((Contract) getActivity());
    }

    /**
     * Inner class of the fragment, so it can read the fragment's fields, such as hasStarted,
     * useFFC, timelapseNumber and cameraView. It supplies the camera library with the camera
     * choice, picture size, focus handling, shutter callback, image saving and file path.
     */
    class DemoCameraHost extends SimpleCameraHost {

        int currentCameraid = -1;

        public DemoCameraHost(Context _ctxt) {
            super(_ctxt);
        }


        @Override
        public int getCameraId() {
            return super.getCameraId();
        }

        @Override
        public boolean useFullBleedPreview() {
            return (true);
        }

        /**
         * Reads the arguments Bundle rather than useFFC, so the fragment must have arguments, as
         * newInstance provides, or this throws.
         */
        @Override
        public boolean useFrontFacingCamera() {
            return MyCameraFragmentBackFront.this.getArguments().getBoolean(TAG);
        }


        @Override
        public boolean useSingleShotMode() {
            return (false);
        }


        @Override
        public boolean scanSavedImage() {
            return (false);
        }


        /**
         * Runs the base handling first, then tells the user the camera can't be used.
         */
        @Override
        public void onCameraFail(CameraHost.FailureReason reason) {
            super.onCameraFail(reason);

            ToastCustomed.makeText(getActivity(), "Sorry, but you cannot use the camera now!", Toast.LENGTH_LONG).show();
        }


        @Override
        public Parameters adjustPreviewParameters(Parameters parameters) {
            // The zoom seek bar spans the camera's zoom levels.
            zoom.setMax(parameters.getMaxZoom());
            return (super.adjustPreviewParameters(parameters));
        }

        @Override
        public Parameters adjustPictureParameters(PictureTransaction xact, Parameters parameters) {
            return (super.adjustPictureParameters(xact, parameters));
        }


        /**
         * Tells the library that only still pictures are taken.
         */
        @Override
        public RecordingHint getRecordingHint() {
            return (RecordingHint.STILL_ONLY);
        }


        /**
         * Uses the size chosen in the spinner when there is one. Otherwise it sorts the supported
         * sizes by width in descending order, in place, and returns the first one no wider than
         * 2000, falling back to the narrowest. Example: widths 4000, 3264, 1920 and 1280 give
         * 1920. The sorted list is also kept in supportedPictureSizes.
         */
        @Override
        public Size getPictureSize(PictureTransaction xact, Parameters parameters) {

            if (((ActivityIAPBase) getActivity()).Global().timelapse_size == null) {
                supportedPictureSizes = parameters.getSupportedPictureSizes();
                Collections.sort(supportedPictureSizes, new SizeDescendingComparator());
                for (Size s : supportedPictureSizes) {
                    if (s.width <= 2000) {
                        return s;
                    }

                }
                return supportedPictureSizes.get(supportedPictureSizes.size() - 1);
            } else {
                return ((ActivityIAPBase) getActivity()).Global().timelapse_size;
            }

        }

        /**
         * Orders by width only, widest first, and ignores height. Sizes of equal width keep their
         * order, because Collections.sort is stable.
         */
        class SizeDescendingComparator implements Comparator<Size> {
            @Override
            public int compare(Size lhs, Size rhs) {
                if (lhs.width < rhs.width) {
                    return (1);
                } else if (lhs.width > rhs.width) {
                    return (-1);
                }

                return (0);
            }
        }

        /**
         * Runs once. With the back camera it starts a real autofocus. With the front camera it
         * calls onAutoFocus(true) directly. Before a session has started, onAutoFocus only logs
         * and takes no picture.
         */
        @Override
        public void autoFocusAvailable() {

            if (hasTakenPicture == false) {
                Log.i(TAG, "++ autoFocusAvailable. Do autofocus... " + (MyCameraFragmentBackFront.this.useFFC ? "front-faceing camera" : "back camera"));

                if (MyCameraFragmentBackFront.this.useFFC == false) {
                    autoFocus();
                } else {
                    onAutoFocus(true, cameraView.camera);
                }


                hasTakenPicture = true;
            }


        }

        @Override
        public void autoFocusUnavailable() {

        }


        /**
         * Plays the beep at the moment of the shutter, so the sound follows each capture when
         * beeping is on.
         */
        final ShutterCallback shutterCallback = new ShutterCallback() {
            @Override
            public void onShutter() {
                playBeep();
            }
        };

        @SuppressLint("NewApi")
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            // Only a started session shoots; the first focus when the preview starts does not.
            if (success && hasStarted) {
                // The count rises before the capture is requested, so it counts requests even if a
                // later save fails.
                timelapseCount++;
                timelapseNumber.setText("" + timelapseCount);

                try {

                    // Disabling the shutter sound needs API 17 and a camera that reports it can be
                    // silenced. Any failure is only logged and the capture goes ahead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        Camera.CameraInfo camInfo = new Camera.CameraInfo();
                        Camera.getCameraInfo(getCameraId(), camInfo);
                        if (camInfo.canDisableShutterSound) {
                            cameraView.camera.enableShutterSound(false);

                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                // Asks for a Bitmap and no byte array, so saveImage(PictureTransaction, Bitmap) is
                // the save path used.
                PictureTransaction tran = new PictureTransaction(this);
                tran.needBitmap(true);
                tran.needByteArray(false);
                takePicture(tran);

            } else {
                Log.i(TAG, "auto focus failed");
            }

        }

        /**
         * A portrait bitmap (narrower than tall) is turned to landscape, by -90 degrees for the
         * back camera or +90 for the front. The original is recycled before the turned copy
         * replaces it. The result is written to getPhotoPath and recycled after writing; an
         * IOException is only logged.
         */
        @Override
        public void saveImage(PictureTransaction xact, Bitmap bitmap) {

            try {

                if (bitmap.getWidth() < bitmap.getHeight()) {
                    Log.i(TAG, "saveImage width " + bitmap.getWidth() + "  height " + bitmap.getHeight());
                    Bitmap tmp;
                    if (!MyCameraFragmentBackFront.this.useFFC) {
                        tmp = UtilsBellaLia.rotateBitmap(bitmap, -90);
                  } else {
                        tmp = UtilsBellaLia.rotateBitmap(bitmap, 90);
                    }
                    bitmap.recycle();
                    bitmap = tmp;
                    // Asks for garbage collection after the large original bitmap has been
                    // dropped.
                    System.gc();
                }

                File photo = getPhotoPath();
                UtilsBellaLia.saveBitmapToFile(bitmap, photo);
                Log.i(TAG, "image saved to: " + photo.getAbsolutePath());
                bitmap.recycle();

            } catch (IOException e) {
                Log.i(TAG, "image saved failed");
                e.printStackTrace();
            }

        }


        @Override
        public ShutterCallback getShutterCallback() {
            return (shutterCallback);
        }

        @Override
        public File getPhotoPath() {
            File photo = null;

            try {
                // The file name is the current time formatted by UtilsBellaLia.dateformat. If the
                // lookup chain throws NullPointerException, null is returned.
                photo = new File(((ActivityIAPBase) getActivity()).Global().tempProjectFolder, UtilsBellaLia.dateformat.format(new Date()) + ".jpg");
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            return photo;
        }
    }


    /**
     * Sets auto focus only when the camera lists it; otherwise the parameters are left unchanged.
     */
    public void setDefaultFocusMode(Camera.Parameters parameters) {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes != null && parameters != null) {
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                Log.i(TAG, "setDefaultFocusMode: Parameters.FOCUS_MODE_AUTO");
            }
        }
    }

    /**
     * Prefers FIXED over INFINITY. It returns false and leaves the mode unchanged when the camera
     * supports neither, which lets onLockFocus report that fixing isn't supported.
     */
    public boolean setFixedFocusMode(Camera.Parameters parameters) {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            Log.i(TAG, "setFixedFocusMode: Parameters.FOCUS_MODE_FIXED");
            return true;
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            Log.i(TAG, "setFixedFocusMode: Parameters.FOCUS_MODE_INFINITY");
            return true;
        }
        return false;
    }

    /**
     * Keeps the current focus family, moving a fixed or infinity mode to the preferred fixed mode
     * and anything else to auto. Where the locks are supported, it writes back their current
     * exposure and white-balance states. It returns the same object it received.
     */
    public Camera.Parameters setCameraLocks(Camera.Parameters parameters) {
        if (Camera.Parameters.FOCUS_MODE_FIXED.equals(parameters.getFocusMode())
                || Camera.Parameters.FOCUS_MODE_INFINITY.equals(parameters.getFocusMode())) {
            setFixedFocusMode(parameters);
        } else {
            setDefaultFocusMode(parameters);
        }

        if (parameters.isAutoExposureLockSupported()) {

            if (parameters.getAutoExposureLock()) {
                parameters.setAutoExposureLock(true);

            } else {
                parameters.setAutoExposureLock(false);
            }
        }

        if (parameters.isAutoWhiteBalanceLockSupported()) {
            if (parameters.getAutoWhiteBalanceLock()) {
                parameters.setAutoWhiteBalanceLock(true);

            } else {
                parameters.setAutoWhiteBalanceLock(false);
            }
        }

        return parameters;
    }


    /**
     * The button text holds the state: a label of "No Beep" means beeping is on, so a press turns
     * it off. Turning it on plays a sample beep at once.
     */
    public void onBeepClick(View view){
        if ("No Beep".equals(beep.getText())) {
            hasBeep = false;
            ToastCustomed.makeText(getActivity(),"Beep sound disabled", Toast.LENGTH_SHORT).show();
            ((Button) view).setText("Beep");
        } else {
            hasBeep = true;
            ToastCustomed.makeText(getActivity(),"Beep sound enabled", Toast.LENGTH_SHORT).show();
            playBeep();
            ((Button) view).setText("No Beep");
        }
    }

    /**
     * Switches between fixed or infinity focus and auto focus by reading the camera's parameters,
     * changing them and writing them back. When fixing isn't supported, the unchanged parameters
     * are still written. Any RuntimeException, from a missing camera or a rejected setParameters
     * call, becomes a failure message.
     */
    public void onLockFocus(View view) {
        try {
            Camera camera = cameraView.camera;

            Camera.Parameters CamParam = camera.getParameters();

            if (Camera.Parameters.FOCUS_MODE_FIXED.equals(CamParam.getFocusMode())
                    || Camera.Parameters.FOCUS_MODE_INFINITY.equals(CamParam.getFocusMode())) {
                setDefaultFocusMode(CamParam);
                ToastCustomed.makeText(getActivity(), "Auto focus enabled", Toast.LENGTH_SHORT).show();
                ((Button) view).setText("Lock focus");
            } else {
                if (setFixedFocusMode(CamParam)) {
                    ToastCustomed.makeText(getActivity(), "Focus is fixed", Toast.LENGTH_SHORT).show();
                    ((Button) view).setText("UnLock focus");
                } else {
                    ToastCustomed.makeText(getActivity(), "Fixing focus is not supported on this device", Toast.LENGTH_SHORT).show();
                }
            }
            camera.setParameters(CamParam);
        } catch (RuntimeException e) {
            ToastCustomed.makeText(getActivity(), "Lock focus failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the auto-exposure lock and writes the parameters back only when the camera supports
     * that lock; a RuntimeException becomes a failure message.
     */
    public void onLockExposure(View view) {

        try {
            Camera camera = cameraView.camera;
            Camera.Parameters CamParam = camera.getParameters();

            if (CamParam.isAutoExposureLockSupported()) {

                if (CamParam.getAutoExposureLock()) {
                    CamParam.setAutoExposureLock(false);
                    camera.setParameters(CamParam);
                    ToastCustomed.makeText(getActivity(), "Auto exposure enabled", Toast.LENGTH_SHORT).show();

                } else {
                    CamParam.setAutoExposureLock(true);
                    camera.setParameters(CamParam);
                    ToastCustomed.makeText(getActivity(), "Exposure is locked", Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastCustomed.makeText(getActivity(), "Auto exposure lock is not supported", Toast.LENGTH_SHORT).show();
            }

        } catch (RuntimeException e) {

            ToastCustomed.makeText(getActivity(), "Lock exposure failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works the same way as onLockExposure, for the auto-white-balance lock.
     */
    public void onLockWhiteBalance(View view) {
        try {
            Camera camera = cameraView.camera;
            Camera.Parameters CamParam = camera.getParameters();
            if (CamParam.isAutoWhiteBalanceLockSupported()) {

                if (CamParam.getAutoWhiteBalanceLock()) {
                    CamParam.setAutoWhiteBalanceLock(false);
                    camera.setParameters(CamParam);
                    ToastCustomed.makeText(getActivity(), "Auto white balance enabled", Toast.LENGTH_SHORT).show();

                } else {
                    CamParam.setAutoWhiteBalanceLock(true);
                    camera.setParameters(CamParam);
                    ToastCustomed.makeText(getActivity(), "White balance is locked", Toast.LENGTH_SHORT).show();
                }

            } else {
                ToastCustomed.makeText(getActivity(), "Auto white balance lock is not supported", Toast.LENGTH_SHORT).show();
            }
        } catch (RuntimeException e) {

            ToastCustomed.makeText(getActivity(), "Lock white balance failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The position indexes supportedPictureSizes directly, so the spinner adapter must be built
     * from that same list in the same order, as configSpinners does. The position is also saved so
     * configSpinners can restore it.
     */
    public class SpinnerPictureSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?>adapter, View view, int pos, long id) {
            ((ActivityIAPBase) getActivity()).Global().timelapse_size = supportedPictureSizes.get(pos);
            ((ActivityIAPBase) getActivity()).Global().timelapse_size_position = pos;

        }

        @Override
        public void onNothingSelected(AdapterView<?>parent) {
        }
    }

    /**
     * Stores the item's label text; takePictureRunnable parses it again on every run.
     */
    public class SpinnerPictureIntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?>adapter, View view, int i, long id) {
            ((ActivityIAPBase) getActivity()).Global().timelapse_interval = adapter.getItemAtPosition(i).toString();
            ((ActivityIAPBase) getActivity()).Global().timelapse_interval_position = i;
        }

        @Override
        public void onNothingSelected(AdapterView<?>parent) {
        }
    }

    /**
     * Once a session has started, it restores the saved spinner positions. While the size list is
     * still null, it loads the sizes, sorts them widest first and removes any size with either
     * side above 2000. It then builds "W x H" labels in that order. Example: 1920x1080 is kept and
     * 2592x1944 is removed.
     */
    public void configSpinners(Camera.Parameters parameters) {
        Log.i(TAG, "configSpinners");


        if (hasStarted == true) {
            pictureSizeSpinner.setSelection(((ActivityIAPBase) getActivity()).Global().timelapse_size_position);
            pictureIntervalSpinner.setSelection(((ActivityIAPBase) getActivity()).Global().timelapse_interval_position);
        }

        if (supportedPictureSizes == null) {
            supportedPictureSizes = parameters.getSupportedPictureSizes();

            //the highest size comes to the first index
            Collections.sort(supportedPictureSizes, new PictureSizeComparator());

            //remove the greater size from the list
            Iterator<Camera.Size> i = supportedPictureSizes.iterator();
            while (i.hasNext()) {
                Camera.Size size = i.next();
                if (size.width <= 2000 && size.height <= 2000) {

                } else {
                    i.remove();

                }
            }

            String[] pictureSizeNames = new String[supportedPictureSizes.size()];
            for (int index = 0; index < pictureSizeNames.length; index++) {
                pictureSizeNames[index] = supportedPictureSizes.get(index).width + " x " + supportedPictureSizes.get(index).height;
            }
            ArrayAdapter<String>adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, pictureSizeNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pictureSizeSpinner.setAdapter(adapter);

        }

    }

    /**
     * Same ordering as SizeDescendingComparator: by width only, widest first.
     */
    class PictureSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size a, Camera.Size b) {

            if (a.width < b.width) {
                return 1;
            } else if (a.width > b.width) {
                return -1;
            } else {
                return 0;
            }
        }

    }


    /**
     * Reacts only to the user's drags. The bar is disabled until the zoom finishes, so one zoom
     * request completes before the next begins; changes made in code are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser == true) {  // Event triggered by the user, do some action
            zoom.setEnabled(false);

            zoomTo(zoom.getProgress()).onComplete(new Runnable() {
                public void run() {

                    zoom.setEnabled(true);

                }
            })
                    .go();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
