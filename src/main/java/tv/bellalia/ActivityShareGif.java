/*
 * Shows the generated GIF in a WebView by building a small HTML page with an img pointing at the
 * file path. The URI is chosen as on the video share screen: the "uri" extra is used only when
 * shareVideoUri is still unset. The Home button clears back to ActivityCreateProject the same way.
 */
package tv.bellalia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import tv.bellalia.cn.R;

public class ActivityShareGif extends ActivityShareBase {
	public static final String TAG = "ActivityShareGif";

	WebView gifwebview = null;

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_gif);
		gifwebview = (WebView) findViewById(R.id.gifwebview);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		Uri uri = (Uri) intent.getParcelableExtra("uri");
		if (shareVideoUri == null) {
			shareVideoUri = uri;
		}

		// A fully transparent background lets the layout behind show around the image.
		gifwebview.setBackgroundColor(0x00000000);
		WebSettings settings = gifwebview.getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		Log.d(TAG, "shareVideoUri.getPath(): " + shareVideoUri.getPath());
		// Clearing the cache makes a regenerated GIF at the same path show fresh content rather
		// than a cached copy.
		gifwebview.clearCache(true);
		// the path is escaped so it cannot break out of the src attribute
		String html = "<html><head></head><body><img style=\"max-width:100%;max-height:100%;display: block;margin: 0 auto;\" src=\"file://" + TextUtils.htmlEncode(shareVideoUri.getPath()) + "\" /></body></html>";
		gifwebview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		Log.d(TAG, "shareVideoUri html: " + html);

		ad_hint = findViewById(R.id.share_ad_hint);
		popupSupportDialogOrShowAd();
	}

	public void onHomeClick(View v) {
		trackEvent("share", "share-backHome", null, 1);
		System.gc();
		Intent projects_intent = new Intent(this, ActivityCreateProject.class);
		projects_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(projects_intent);
		finish();
		overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
	}
}
