/*
 * Serves as the home screen: it announces a first install or version change once, labels the
 * projects button with the number of saved project folders, and starts each way of beginning a
 * project. A gallery video goes straight to startVideoProcessing. A recording first gets a target
 * file in DCIM, whose Uri is kept in videoUri across a possible recreation. On return the media
 * scanner indexes it, and VideoScanListener hands the scanned Uri to startVideoProcessing. Other
 * buttons open the photo, social, time-lapse, community and projects screens.
 */
package tv.bellalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivityStart extends ActivityIAPBase{
	static final String TAG = "ActivityStart";
	static final int CAPTURE_VIDEO = 908;
	static final int PICK_VIDEO = 909;
	public TextView videoNumberView = null;
	public PackageInfo pInfo = null;

	/**
	 * Builds the version dialog, using the new-user text when is_new is true; its positive button
	 * runs the community flow through CommunityListener and its negative button only dismisses.
	 */
	public void showVersionChangeDialog(boolean is_new){

		String title = getResources().getString(R.string.version_update_title);
		String msg = is_new ? getResources().getString(R.string.version_new_user_msg) : getResources().getString(R.string.version_update_msg);

		Dialog d = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.explore_button_start),new CommunityListener(this))
		.setNegativeButton(getResources().getString(R.string.not_now), new DismissListener(this)).create();
		Window window = d.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = 350;
		lp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 去背景遮盖
		window.setAttributes(lp);
		d.show();
	}
	public Uri videoUri = null;
	Button projectsButton = null;
	View newProject = null;

	@SuppressWarnings("deprecation")
	public void addShortcutToLauncher(){
		Log.i(TAG,"addShortcutToLauncher");
		Intent shortcutIntent = new Intent(getApplicationContext(),ActivityStart.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addShortcutIntent = new Intent();
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getResources().getString(R.string.app_name));
		addShortcutIntent.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext( getApplicationContext(), R.drawable.logo);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);
		addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addShortcutIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored here because onActivityResult runs after onCreate on a recreated activity and
		// needs the recording's target Uri.
		if (savedInstanceState != null) videoUri = savedInstanceState.getParcelable("videoUri");
		try {
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		

			// A null stored name means no version was ever recorded, so the new-user text is
			// shown. A different name, say stored 1.2 against installed 1.3, stores 1.3 and shows
			// the update text, and an equal name shows nothing. The new name is saved before the
			// dialog appears, so the dialog shows once per version.
			String lastVer = UtilsBellaLia.getPreferenceVersionName(this);
			if(lastVer == null){
				UtilsBellaLia.setPreference(this, "version-name",pInfo.versionName);
				showVersionChangeDialog(true);
			}else if (!lastVer.equals(pInfo.versionName)){
				UtilsBellaLia.setPreference(this, "version-name",pInfo.versionName);
				showVersionChangeDialog(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_start);
		newProject = findViewById(R.id.new_project);
		newProject.setVisibility(View.VISIBLE);

		UtilsBellaLia.applicationInit(this);
		projectsButton = (Button) findViewById(R.id.projectsbutton);
		int projectsNumber ;
		try{
			// A null folder or a null listing from listFiles makes this throw
			// NullPointerException, which is caught and counted as zero projects.
			projectsNumber = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
		}catch(NullPointerException e){
			ToastCustomed.makeText(this, "Something wrong. Check your storage.", Toast.LENGTH_LONG).show();
			projectsNumber = 0;
		}
		if(projectsNumber > 0)
			projectsButton.setText(getResources().getString(R.string.your_projects,projectsNumber));
		else projectsButton.setText(getResources().getString(R.string.your_projects_none));
	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may record while this activity is destroyed; its output file comes back with the state.
		outState.putParcelable("videoUri", videoUri);
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onResume(){
		super.onResume();
		UtilsBellaLia.applicationInit(this);
		int projectsNumber ;
		try{
			// Recounted on every return to this screen so the label reflects projects created or
			// deleted elsewhere; unlike onCreate, a failure here is only logged.
			projectsNumber = Global().tempFolder.listFiles(UtilsBellaLia.filterFolder).length;
		}catch(NullPointerException e){
			e.printStackTrace();
			projectsNumber = 0;
		}
		if(projectsNumber > 0)
			projectsButton.setText(getResources().getString(R.string.your_projects, projectsNumber));
		else projectsButton.setText(getResources().getString(R.string.your_projects_none));
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(0,R.anim.push_up_out);

		if (requestCode == PICK_VIDEO) {
			if (resultCode == RESULT_OK) {
				// For a gallery pick the chosen item's Uri comes back in the result Intent; a null
				// Uri starts nothing.
				Uri video = data.getData();
				if(video != null){
					Log.i(TAG, "video uri = " + video.getPath());
					startVideoProcessing(video);
				}
			}
			

		}else if (requestCode == CAPTURE_VIDEO) {
			// The camera writes to the file named in EXTRA_OUTPUT, so the recording is located
			// through the kept videoUri, not the result Intent.
			if (resultCode == RESULT_OK && videoUri != null) {
				Log.i(TAG, "video uri = " + videoUri.getPath());

				// Scanning adds the new file to the media store; processing starts only when
				// VideoScanListener receives the scan's Uri.
				MediaScannerConnection.scanFile(
						ActivityStart.this, new String[] {videoUri.getPath()}, null, 
						new VideoScanListener(this)); 
			}
		}

	}
	/**
	 * Shared end point of both video paths: opens ActivityMain with the Uri under the "uri" extra.
	 */
	public void startVideoProcessing(Uri videoUri){
		Intent i = new Intent(this,ActivityMain.class);
		i.putExtra("uri", videoUri);
		startActivity(i);
		overridePendingTransition(R.anim.fragment_slide_left_enter,0);
	}

	/**
	 * Returns a file in the app-named folder under the public DCIM directory, named VID_ plus a
	 * yyyyMMdd_HHmmss timestamp plus .mp4. It returns null after showing a toast when the folder
	 * cannot be created. Two calls within the same second yield the same name.
	 */
	private File getOutputMediaFile(){
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),  getResources().getString(R.string.app_name));
		if (! mediaStorageDir.exists()){
			mediaStorageDir.mkdirs();
		}
		File mediaFile;
		// mkdirs reports failure only through its return value, so existence is checked again.
		if (!mediaStorageDir.exists()){
			ToastCustomed.makeText(this, "Something wrong with the storage?", Toast.LENGTH_LONG).show();
			return null;
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
		}
		return mediaFile;
	}

	public void captureVideoButtonClick(View v){
		
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			ToastCustomed.makeText(this, "This feature is not currently available on this device", Toast.LENGTH_LONG).show();
		
		}else{
			trackEvent("start", "start-captureVideo",null, 1);
			if(isExternalStorageAvailable()){
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				File outputFile = getOutputMediaFile();
				// the storage problem has already been reported to the user
				if(outputFile == null){
					return;
				}
				// Stored before the camera is launched so onActivityResult can find the output,
				// including after a recreation through the saved state.
				videoUri =  Uri.fromFile(outputFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
				startActivityForResult(intent,CAPTURE_VIDEO);
				overridePendingTransition(R.anim.push_down_in,0);
			}else{
				ToastCustomed.makeText(this, "No external storage available", Toast.LENGTH_SHORT).show();
			}
		
		}
		

	}

	public void onCreateNewProjectClick(View v){
		// Fades the new-project panel out over 300 ms; NewProjectHideListener then sets it GONE so
		// it stops taking layout space and receiving touches.
		newProject.animate().alpha(0).setDuration(300).setInterpolator(new AccelerateInterpolator()).setListener(new NewProjectHideListener(this));
	}

	@Override
	public void onComunitiyClick(View v){
		
		trackEvent("start", "start-community",null, 1);
		// The community screen opens only when the YouTube app is installed; otherwise the user is
		// prompted to install it.
		if(!UtilsBellaLia.isAppInstalled("com.google.android.youtube", this)){
			popDialogToInstallYoutube();
		}else{
			startActivity(new Intent(this,ActivityCommunity.class));
			overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);
		}
	}
	public void onSelectPhotosClick(View v){
		
		trackEvent("start", "start-gallery",null, 1);
		Intent ii = new Intent(this,ActivitySelectPhotos.class);
		// NO_HISTORY keeps the photo selection screen out of the back stack once the user leaves
		// it.
		ii.setFlags(ii.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(ii);
		overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);
      
	}
	public void chooseImportInstagramClick(View v){
		
		trackEvent("start", "start-instagram",null, 1);
		
		Intent ii = new Intent(this,ActivityProjects.class);
		// ActivityProjects receives "instagram" or "facebook" under the "social" extra, while the
		// projects button opens it with no extra.
		ii.putExtra("social","instagram");
		
	
		startActivity(ii);
		overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);
	}
	public void chooseImportFacebookClick(View v){
		
		trackEvent("start", "start-facebook",null, 1);
		
		Intent ii = new Intent(this,ActivityProjects.class);
		ii.putExtra("social","facebook");
		
	
		startActivity(ii);
		overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);
	}

	public void chooseVideoButtonClick(View v){
		

		trackEvent("start", "start-video",null, 1);

		Intent i = new Intent();
		i.setType("video/*");
		// EXTRA_LOCAL_ONLY asks the picker to offer only videos already on the device.
		i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		i.setAction(Intent.ACTION_PICK);
		startActivityForResult(i, PICK_VIDEO);
		overridePendingTransition(R.anim.push_down_in,0);
	}
	public void onTimeLapseClick(View v){
		
		trackEvent("start", "start-timelapse",null, 1);
		
		Intent ii = new Intent(this, ActivityTimeLapse.class);
		
		startActivity(ii);
		overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);
		
	}

	@Override
	public void onPreviousProjectsClick(View v){
		

		trackEvent("start", "start-projects",null, 1);

		startActivity(new Intent(this,ActivityProjects.class));
		overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);

	}
	/**
	 * Only the fully mounted state counts; a read-only mount or a removed card returns false.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		finish();

	}


}
