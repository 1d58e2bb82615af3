package tv.bellalia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tv.bellalia.cn.R;

/**
 * Home of the stop-motion apps: a new project from photos or from the camera. The extra "EXIT"
 * closes it (double back on a home screen), and "notify" shows a message sent by notification.
 */
public class ActivityCreateProject extends ActivityIAPBase {
	public static final String TAG = "ActivityCreateProject";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_create_project);
		createAdViewTop();
		showNotify(getIntent());
	}

	/**
	 * The notification opens this screen with SINGLE_TOP, so its extras may come here instead.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showNotify(intent);
	}

	void showNotify(Intent intent) {
		if (intent.getBooleanExtra("notify", false)) {
			popDialogGeneral(intent.getStringExtra("notify_title"), intent.getStringExtra("notify_text"));
		}
	}

	public void onSelectPhotosClick(View v) {
		trackEvent("start", "start-gallery", null, 1);
		Intent i = new Intent(this, ActivitySelectPhotos.class);
		i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}

	public void onTimeLapseClick(View v) {
		trackEvent("start", "start-timelapse", null, 1);
		startActivity(new Intent(this, ActivityTimeLapse.class));
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}
}
