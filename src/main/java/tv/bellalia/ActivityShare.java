/*
 * Previews the exported video and offers uploading it to YouTube through a dialog. onCreate takes
 * the "uri" extra, wires a VideoView to a MediaController, starts a server health check and shows
 * an ad or support prompt. Sharing passes several gates in order: the accounts permission, YouTube
 * being installed, no earlier share, and a healthy server. Only then does the dialog collect a
 * title and categories and call UtilsYoutube.uploadVideo. hasSharedToCommunity is static, so every
 * instance shares it, and each onCreate resets it.
 */
package tv.bellalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivityShare extends ActivityShareBase {
	public static final String TAG = "ActivityShare";

	public static boolean hasSharedToCommunity = false;

	public ProgressBar loading;
	public ProgressBar loadingProgress;

	public EditText shareText;
	public String shareTitle;

	VideoView videoview = null;

	public void onBackClick(View v) {
		onBackPressed();
	}

	public Switch switchTimeLapse;
	public Switch switchStopMotion;
	public Switch switchLego;
	public Switch switchMonsterhigh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		Uri uri = (Uri) intent.getParcelableExtra("uri");
		// An existing shareVideoUri is kept; the extra only fills it when it is empty, while
		// playback below always uses the extra.
		if (shareVideoUri == null) {
			shareVideoUri = uri;
		}

		loading = (ProgressBar) findViewById(R.id.loading);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		videoview = (VideoView) findViewById(R.id.video);
		// The back key finishes the hosting activity before the controller's normal key handling
		// runs.
		videoController = new MediaController(this, true) {
			@Override
			public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
				super.setMediaPlayer(player);
			}

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					((Activity) getContext()).finish();
				}
				return super.dispatchKeyEvent(event);
			}
		};
		OnPreparedListener preparedlistener = new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Once prepared, the video rests on its first frame with the controls hidden;
				// playback is not started here.
				videoview.seekTo(0);
				videoController.hide();
			}
		};
		videoview.setOnPreparedListener(preparedlistener);
		videoview.setMediaController(videoController);
		videoController.setMediaPlayer(videoview);
		videoController.setAnchorView(videoview);
		videoview.setVideoURI(uri);
		videoview.requestFocus();
		hasSharedToCommunity = false;
		if (Global().isStopmotionCN() || Global().isStopmotionEduCleverstore()) {
			findViewById(R.id.shareToCommunity).setVisibility(View.GONE);
		}
		if (Global().isBestBit()) {
		}

		// This health check is what sets Global().serverHealthy, which the share gate reads later.
		new TaskCheckServerHealthAndNotification(this).execute();

		ad_hint = findViewById(R.id.share_ad_hint);
		popupSupportDialogOrShowAd();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// An OK result for AVIARY_INTENT replaces the URI to be shared with the returned data.
			case AVIARY_INTENT: {
				shareVideoUri = data.getData();
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static final int AVIARY_INTENT = 345;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS: {
			// Only a grant re-enters the share flow; a denial or an empty result array does
			// nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onShowDialogShareClick(null);
			}
			break;
		}
		}
	}

	public void onShowDialogShareClick(View v) {
		// Returns early while the permission is still pending; the grant callback above calls this
		// method again.
		if (!requestPermissionGetAccountsIfNeeded()) {
			return;
		}

		if (!UtilsBellaLia.isAppInstalled("com.google.android.youtube", this)) {
			popDialogToInstallYoutube();
			return;
		}

		if (hasSharedToCommunity) {
			ToastCustomed.makeText(this, getResources().getString(R.string.share_to_youtube_again), Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Global().serverHealthy) {
			ToastCustomed.makeText(this, getResources().getString(R.string.server_down_share), Toast.LENGTH_LONG).show();
			return;
		}

		trackEvent("share", "share-openDialog", null, 1);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		if (Global().isBestBit()) {
			dialog.findViewById(R.id.share_categories).setVisibility(View.GONE);
		}

		shareText = (EditText) dialog.findViewById(R.id.share_text);
		// A title typed earlier is reused; otherwise the project title, if any, pre-fills the
		// field.
		if (shareTitle == null) {
			String project_title = UtilsBellaLia.getProjectTitle(Global());
			if (project_title != null) {
				shareText.setText(project_title);
				shareTitle = project_title;
			}
		} else {
			shareText.setText(shareTitle);
		}

		switchTimeLapse = (Switch) dialog.findViewById(R.id.switch_timelapse);
		switchStopMotion = (Switch) dialog.findViewById(R.id.switch_stopmotion);
		switchLego = (Switch) dialog.findViewById(R.id.switch_lego);
		switchMonsterhigh = (Switch) dialog.findViewById(R.id.switch_monsterhigh);
		final Button button = (Button) dialog.findViewById(R.id.button_share);

		final File file = new File(getRealPathFromURI(shareVideoUri));
		TextView share_hint = (TextView) dialog.findViewById(R.id.share_hint);
		if (file.exists()) {
			// Size in decimal megabytes: 2,500,000 bytes gives " 2.50Mb". It is shown only if the
			// file exists.
			share_hint.setText(getResources().getString(R.string.size) + String.format(" %.2fMb", (1.0 * file.length() / 1000000)));
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty title keeps the dialog open and shows a hint instead of uploading.
				if (shareText.getText().toString() == null || shareText.getText().toString().isEmpty()) {
					ToastCustomed.makeText(ActivityShare.this, getResources().getString(R.string.video_title_required), Toast.LENGTH_SHORT).show();
					return;
				}

				Global().video_title = shareText.getText().toString();

				shareTitle = shareText.getText().toString();
				// At least one category switch must be on, except in BestBit builds, where the
				// category row is hidden.
				if (Global().isBestBit() ||switchTimeLapse.isChecked() || switchStopMotion.isChecked() || switchLego.isChecked() || switchMonsterhigh.isChecked()){
					// nothing
				}else{
					ToastCustomed.makeText(ActivityShare.this, getResources().getString(R.string.video_category_required), Toast.LENGTH_SHORT).show();
					return;
				}

				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(shareText.getWindowToken(), 0);
				dialog.dismiss();
				// The file is checked again at click time. A missing file is only logged and
				// leaves hasSharedToCommunity false, so the user can try again.
				if (file.exists()) {
					UtilsYoutube.uploadVideo(ActivityShare.this, file, shareText.getText().toString(), 
							switchTimeLapse.isChecked(),
							switchStopMotion.isChecked(),
							switchLego.isChecked(), switchMonsterhigh.isChecked());
					trackEvent("share", "share-Tocommunity", null, 1);
					hasSharedToCommunity = true;
				} else {
					Log.e(TAG, "Video does not exist. cannot share it.");
				}
				return;
			}
		});
		Log.i(TAG, "show share dialog");
		dialog.show();
	}

	public void onHomeClick(View v) {
		trackEvent("share", "share-backHome", null, 1);
		System.gc();
		Intent projects_intent = new Intent(this, ActivityCreateProject.class);
		// CLEAR_TOP removes any activities above an existing ActivityCreateProject instance so the
		// user lands back on it.
		projects_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(projects_intent);
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}
}
