/*
 * Runs the app's start screen, where the user picks a source for a new project: recording or
 * picking a video, selecting photos, time-lapse, social imports, the community screen or earlier
 * projects. onCreate stores the installed version name and shows a dialog on first run or after an
 * update. It also warns when free storage is at or below 300 MB and labels the projects button
 * with the number of project folders, which onResume recounts. Recorded and picked videos both
 * return through onActivityResult, which passes the chosen URI to startVideoProcessing to open
 * ActivityMain. The capture target URI is kept in videoUri and saved in the instance state.
 */
package tv.bellalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivityStartSlideshow extends ActivityIAPBase {

	public TextView start_title;
	public TextView videoNumberView = null;
	public PackageInfo pInfo = null;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so the two
	 * values must stay distinct.
	 */
	static final int CAPTURE_VIDEO = 908;
	static final int PICK_VIDEO = 909;
	static final String TAG = "ActivityStartSlideshow";

	/**
	 * Null until a capture starts; a CAPTURE_VIDEO result that arrives while it is still null
	 * opens nothing.
	 */
	public Uri videoUri = null;

	Button projectsButton = null;
	
	/**
	 * Shows a one-button dialog whose title is fixed and whose message depends on isNewInstall:
	 * true gives the new-user text, false gives the update text.
	 */
	public void showVersionChangeDialog(boolean isNewInstall) {
		String msg = "";
		String title = getResources().getString(R.string.version_update_title_slideshow);
		
		if (isNewInstall) {
			msg = getResources().getString(R.string.version_new_user_msg_slideshow);
		} else {
			msg = getResources().getString(R.string.version_update_msg_slideshow);
		}
		
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
		})
        .create();
		
        // The window is adjusted after create() and before show(): its height is set to 350 pixels
        // and the dim-behind flag is cleared, so the screen under the dialog is not darkened.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = 350;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        dialog.show();
	}
	
	/**
	 * Asks the launcher to add a home-screen shortcut, named after the app, that opens this
	 * activity with ACTION_MAIN; the "duplicate" extra set to false asks the launcher not to add a
	 * second copy.
	 */
	public void addShortcutToLauncher() {
		Log.i(TAG, "addShortcutToLauncher");

		Intent shortcutIntent = new Intent(getApplicationContext(), ActivityStartSlideshow.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
		addIntent.putExtra("duplicate", false);
		Parcelable iconResources = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.logo);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResources);

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the capture URI here lets a CAPTURE_VIDEO result that arrives after the
		// activity was recreated still find the recorded file.
		if (savedInstanceState != null) videoUri = savedInstanceState.getParcelable("videoUri");
		
		try {
			// If no version name is stored, this is treated as a new install; if the stored name
			// differs from the installed one, it is an update. In either case the new name is
			// stored before the dialog is shown, so each version shows the dialog only once. For
			// example, stored A with installed B shows the update dialog, and the next launch
			// finds B and shows nothing.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String lastVersionName = UtilsBellaLia.getPreferenceVersionName(this);
			if (lastVersionName == null) {
				UtilsBellaLia.setPreference(this, "version-name", pInfo.versionName);
				showVersionChangeDialog(true);
			} else if (!lastVersionName.equals(pInfo.versionName)) {
				UtilsBellaLia.setPreference(this, "version-name", pInfo.versionName);
				showVersionChangeDialog(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		long availableStorage = UtilsBellaLia.getStorageAvailable();
		Log.i(TAG, "availableStorage: " + availableStorage + " MB");
		
		// Once the hasPopStorageWarning flag on Global() is set, later passes through onCreate
		// show only a toast while that flag stays true.
		if (availableStorage <= 300) {
			if (!Global().hasPopStorageWarning) {
				Global().hasPopStorageWarning = true;
				popDialogGeneral(
						getResources().getString(R.string.storage_warning_title),
						getResources().getString(R.string.storage_warning_msg));
			} else {
				ToastCustomed.makeText(this,
						getResources().getString(R.string.storage_warning_toast),
						Toast.LENGTH_LONG).show();
			}
		}
		
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.activity_start_bestbit);

		UtilsBellaLia.applicationInit(this);

		projectsButton  = (Button)findViewById(R.id.projectsbutton);
		
		// check if user has created previous projects
		int numProjects = 0;
		// listFiles returns null when the folder can't be read, and tempFolder may itself be null;
		// either case throws here, leaves numProjects at 0 and shows a toast.
		try {
			numProjects = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
		} catch (NullPointerException ne) {
			ToastCustomed.makeText(this, "Something wrong. Check your storage.", Toast.LENGTH_LONG).show();
		}
		// With zero folders the button shows the "none" text; otherwise the count is formatted
		// into your_projects, so 3 folders give that string with 3.
		if (numProjects <= 0) {
			projectsButton.setText(getResources().getString(R.string.your_projects_none));
		} else {
			projectsButton.setText(getResources().getString(R.string.your_projects, numProjects));
		}
		
		start_title = (TextView)findViewById(R.id.start_title);
		start_title.setTypeface(Global.getTypeface(this,"Playball-Regular.ttf"));
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// The count is redone each time the screen returns, so the label picks up projects made or
		// removed in other activities; a failed count is only logged here.
		super.onResume();

		UtilsBellaLia.applicationInit(this);

		// check if user has created previous projects
		int numProjects = 0;
		try {
			numProjects = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
		if (numProjects <= 0) {
			projectsButton.setText(getResources().getString(R.string.your_projects_none));
		} else {
			projectsButton.setText(getResources().getString(R.string.your_projects, numProjects));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("videoUri", videoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PICK_VIDEO takes the URI from the returned intent. CAPTURE_VIDEO ignores the intent and
		// uses videoUri, the file the camera app was told to write.
		overridePendingTransition(0, R.anim.push_up_out);

		if (requestCode == PICK_VIDEO) {
			if (resultCode == RESULT_OK) {
				Uri selectedVideoUri = data.getData();
				if ( selectedVideoUri != null) {
					Log.i(TAG, "video uri = " + selectedVideoUri.getPath());
					startVideoProcessing(selectedVideoUri);
				}
			}
		} else if (requestCode == CAPTURE_VIDEO) {
			if (resultCode == RESULT_OK) {
				Uri capturedVideoUri = videoUri;
				if (capturedVideoUri != null) {
					Log.i(TAG, "video uri = " + capturedVideoUri.getPath());

					// The recorded file is scanned into the media store first, and processing
					// starts from the content URI the scanner returns; if the scan gives no URI,
					// nothing opens.
					MediaScannerConnection.scanFile(this,
							new String[] { capturedVideoUri.getPath() }, null,
							new MediaScannerConnection.MediaScannerConnectionClient() {

						public void onMediaScannerConnected() {
						}

						public void onScanCompleted(String path, Uri uri) {
							if (uri != null) {
								startVideoProcessing(uri);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Opens ActivityMain with the video URI in the "uri" extra; both picked and captured videos
	 * end here.
	 */
	public void startVideoProcessing(Uri videoUri) {
		Intent mediaProcessIntent = new Intent(this, ActivityMain.class);
		mediaProcessIntent.putExtra("uri", videoUri);
		startActivity(mediaProcessIntent);
		overridePendingTransition(R.anim.fragment_slide_left_enter, 0);
	}

	/**
	 * Builds a timestamped .mp4 path in a DCIM subfolder named after the app and creates the
	 * folder when needed. A capture at 14:05:09 gives VID_<date>_140509.mp4. The file itself is
	 * left for the camera app to write.
	 */
	private  File getOutputMediaFile(){

		File folder = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
			getResources().getString(R.string.app_name) );
		
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		File mediaFile = null;
		// Checking again catches a failed mkdirs; in that case the method returns null after a
		// toast.
		if (!folder.exists()) {
			ToastCustomed.makeText(this, "Something wrong with the storage?", Toast.LENGTH_LONG).show();
		} else {
			String imageTimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			mediaFile = new File(folder.getPath() + File.separator
				    + "VID_"+ imageTimeStamp + ".mp4");
		}
	    
	    return mediaFile;
	}	
	
	/**
	 * Checks for a camera first, then for mounted external storage, and only then launches the
	 * camera app with EXTRA_OUTPUT set to the new file.
	 */
	public void captureVideoButtonClick(View view) {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			ToastCustomed.makeText(this, "This feature is not currently available on this device", Toast.LENGTH_LONG).show();
		} else {
			trackEvent("start", "start-captureVideo", null, 1);
			
			if (isExternalStorageAvailable()) {
				Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				File mediaFile = getOutputMediaFile();
				// the storage problem has already been reported to the user
				if (mediaFile == null) {
					return;
				}
				// Kept in a field, and in the saved state, so onActivityResult can find the recorded file.
				videoUri = Uri.fromFile(mediaFile);
				takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

				startActivityForResult(takeVideoIntent, CAPTURE_VIDEO);
				overridePendingTransition(R.anim.push_down_in, 0);
			} else {
				ToastCustomed.makeText(this, "No external storage available", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onComunitiyClick(View view) {
		trackEvent("start", "start-community", null, 1);

		if( UtilsBellaLia.isAppInstalled("com.google.android.youtube", this) ) {
			Intent i = new Intent(this, ActivityCommunity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
		} else {
			popDialogToInstallYoutube();
		}
	}
	
	public void onSelectPhotosClick(View view) {
		trackEvent("start", "start-gallery", null, 1);
		
		Intent i = new Intent(this, ActivitySelectPhotos.class);
		// NO_HISTORY keeps the photo selection screen off the back stack once the user leaves it.
		i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}
	
	public void chooseImportInstagramClick(View view) {
		trackEvent("start", "start-instagram", null, 1);
		
		// The two social import handlers both open ActivityProjects and differ only in the
		// "social" extra.
		Intent i = new Intent(this, ActivityProjects.class);
		i.putExtra("social", "instagram");
		startActivity(i);
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}
	
	public void chooseImportFacebookClick(View view) {
		trackEvent("start", "start-facebook", null, 1);
		
		Intent i = new Intent(this, ActivityProjects.class);
		i.putExtra("social", "facebook");
		startActivity(i);
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}

	public void chooseVideoButtonClick(View view) {
		trackEvent("start", "start-video", null, 1);

		Intent chooseVideoIntent = new Intent();
		chooseVideoIntent.setType("video/*");
	    chooseVideoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);

		chooseVideoIntent.setAction(Intent.ACTION_PICK);

		startActivityForResult(chooseVideoIntent, PICK_VIDEO);
		overridePendingTransition(R.anim.push_down_in, 0);
	}

	public void onTimeLapseClick(View view) {
		trackEvent("start", "start-timelapse", null, 1);

		startActivity(new Intent(this, ActivityTimeLapse.class));
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}

	@Override
	public void onPreviousProjectsClick(View view)
	{
		trackEvent("start", "start-projects", null, 1);

		// check if user has created previous projects
		int numProjects = 0;
		// The folders are counted again at click time instead of trusting the button label. With
		// none, a toast is shown instead of opening ActivityProjects.
		try {
			numProjects = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
		if (numProjects == 0) {
			ToastCustomed.makeText(this, getResources().getString(R.string.no_projects_alert), Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(this, ActivityProjects.class));
			overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
		}
	}

	/**
	 * True only for MEDIA_MOUNTED, so read-only or removed storage counts as unavailable.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
