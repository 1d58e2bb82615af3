/*
 * Hosts a camera fragment for time-lapse shooting in a full-screen window that keeps the screen
 * on. onCreate puts a back-camera MyCameraFragment into the container. switchCamera and
 * onNavigationItemSelected swap current between back and front fragments that are created on first
 * use. The Enter key asks current to shoot one frame. A single-shot flag is exposed through
 * isSingleShotMode and setSingleShotMode and is carried across recreation in the instance state. A
 * warning crouton appears on each launch until the user taps it once, which stores a preference.
 */
package tv.bellalia;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import tv.bellalia.camera.MyCameraFragment;
import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivityTimeLapse extends ActivityIAPBase
implements ActionBar.OnNavigationListener, MyCameraFragment.Contract
{
	private static final String TAG = "ActivityTimeLapse";

	OrientationEventListener myOrientationEventListener;
	
	/**
	 * current is the fragment placed in R.id.container; the back and front fragments are created
	 * lazily and then reused, so switching back returns the same instance.
	 */
	private MyCameraFragment
		backCameraFragment = null,
		frontCameraFragment = null,
		current = null;
		
	/**
	 * Evaluated once, when the activity object is constructed.
	 */
	private boolean
		hasTwoCameras = Camera.getNumberOfCameras() > 1;

	private static final String STATE_SINGLE_SHOT = "single_shot";
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	private boolean singleShot = false;

	public boolean hasCreatedFolder = false;
	public int timelapseCount = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(TAG, "ORIENTATION_LANDSCAPE");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.i(TAG, "ORIENTATION_PORTRAIT");
		}
	}
	
	@Override
	public void onDestroy() {
		// Croutons queued for this activity are cleared before it is destroyed, so none is shown
		// against a finished activity.
		Crouton.clearCroutonsForActivity(this);
		super.onDestroy();
	}
	
	public void showWarningCrouton() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The crouton is given an infinite duration, so it stays until tapped; the tap hides it
		// and sets the preference, which stops it on later launches.
		if (!settings.getBoolean("HAS_VIEW_TIMELAPSE_WARNING_asdfwersd", false))
		{
			de.keyboardsurfer.android.widget.crouton.Configuration croutonStyle;

			new Style.Builder()
				.setBackgroundColorValue(0xFF33B5E5)
				.build();

			croutonStyle = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder()
				.setDuration(de.keyboardsurfer.android.widget.crouton.Configuration.DURATION_INFINITE)
				.build();
			
			final Crouton crouton = Crouton.makeText(this, R.string.timelapse_warning, Style.CONFIRM);
			crouton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Crouton.hide(crouton);
					UtilsBellaLia.setPreference(ActivityTimeLapse.this, "HAS_VIEW_TIMELAPSE_WARNING_asdfwersd", true);
				}
			})
			.setConfiguration(croutonStyle)
            .show();
		} 
	}

	/**
	 * Last rounded orientation logged by the listener; -1 until the first reading.
	 */
	int lastOrientation = -1;
	
	/**
	 * Volume keys are only logged on key-down and return false without reaching super. Enter
	 * shoots one frame on key-down and is reported as handled on both down and up. Every other key
	 * goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
	    int action = event.getAction();
	    switch (event.getKeyCode())
	    {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            if (action == KeyEvent.ACTION_DOWN) {
	            	Log.i(TAG, "KEYCODE_VOLUME_UP");
	            }
	            break;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (action == KeyEvent.ACTION_DOWN) {
	            	Log.i(TAG, "KEYCODE_VOLUME_DOWN");
	            }
	            break;
	        case KeyEvent.KEYCODE_ENTER:
	        	if (action == KeyEvent.ACTION_DOWN) {
	            	Log.i(TAG, "KEYCODE_ENTER");
	            	if (current != null) {
	            		current.timeLapseShootOnce();
	            	}
	            }
	        	ret = true;
	        	break;
	        default:
	            ret = super.dispatchKeyEvent(event);
	            break;
	    }

	    return ret;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UtilsBellaLia.applicationInit(this);
		
		// These window changes come before setContentView, which requestWindowFeature requires.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ToastCustomed.makeText(this, getResources().getString(R.string.timelapse_landscape_only), Toast.LENGTH_SHORT).show();
		
		
		setContentView(R.layout.activity_timelapse);

		showWarningCrouton();

		if( current==null ) {
			Log.i(TAG, "new camera fragment");
			// newInstance(false) is the back camera, matching how switchCamera pairs false with
			// the back fragment.
			current = MyCameraFragment.newInstance(false);
		} else {
			Log.i(TAG, "using old camera fragment");
		}
		
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.container, current)
			.commit();

		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
				public void onOrientationChanged(int orientation) {
					// Rounds the sensor angle to the nearest multiple of 90: 44 gives 0, 45 gives
					// 90 and 350 gives 360, so both 0 and 360 mean upright.
					int curOrientation = ((orientation + 45) / 90 * 90);
					if( lastOrientation != curOrientation ) {
						lastOrientation = curOrientation;
						Log.i(TAG, "Orientation change: " + String.valueOf(curOrientation));
					}
			}
		};
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (hasTwoCameras && savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
		}
		
		// Restores the single-shot flag written by onSaveInstanceState.
		setSingleShotMode(savedInstanceState.getBoolean(STATE_SINGLE_SHOT));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (hasTwoCameras) {
		}
		
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putBoolean(STATE_SINGLE_SHOT, isSingleShotMode());
	}

	/**
	 * With one camera only a toast is shown. Otherwise, from front or nothing it goes to back, and
	 * from anything else to front. The fragment made in onCreate is neither stored instance, so
	 * the first switch goes to the front camera. While the activity is finishing, no transaction
	 * is committed.
	 */
	public void switchCamera(View view) {
		if (Camera.getNumberOfCameras() <= 1) {
			ToastCustomed.makeText(this, getResources().getString(R.string.camera_only_one), Toast.LENGTH_SHORT).show();
		}
		else
		{
			if( backCameraFragment==null )
				backCameraFragment = MyCameraFragment.newInstance(false);
			if( frontCameraFragment==null )
				frontCameraFragment = MyCameraFragment.newInstance(true);
			
			if(current == frontCameraFragment || current == null) {
				current = backCameraFragment;
				Log.i(TAG, "switch to back camera");
			} else {
				current = frontCameraFragment;
				Log.i(TAG, "switch to front facing camera");
			}

			if (!isFinishing()) {
				getFragmentManager()
					.beginTransaction()
					.replace(R.id.container, current)
					.commit();
			} else {
				finish();
			}
		}
	}
	
	private static final int CONTENT_REQUEST = 1337;


	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Position 0 selects the back camera; any other position selects the front one.
		if( itemPosition==0 ) {
			if( backCameraFragment==null )
				backCameraFragment = MyCameraFragment.newInstance(false);
			current = backCameraFragment;
		} else {
			if( frontCameraFragment==null )
				frontCameraFragment = MyCameraFragment.newInstance(true);
			current = frontCameraFragment;
		}
		
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.container, current)
			.commit();

		return true;
	}
	
	/**
	 * Single-shot flag, saved under STATE_SINGLE_SHOT and restored in onRestoreInstanceState.
	 */
	@Override
	public boolean isSingleShotMode() {
		return singleShot;
	}

	@Override
	public void setSingleShotMode(boolean singleShot) {
		this.singleShot = singleShot;
	}
}
