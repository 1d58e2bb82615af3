package tv.bellalia;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.youtube.player.YouTubeIntents;

import tv.bellalia.cn.R;

/**
 * The community: the videos shared on YouTube with the app's hashtag. A notification about one
 * video opens it here with the extras "notify" and "notifyvideoid", and the video is played.
 */
public class ActivityCommunity extends ActivityIAPBase {
	public static final String TAG = "ActivityCommunity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		createAdViewTop();

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("https://www.youtube.com/results?search_query=" + Uri.encode(Global().HASHTAG));

		String videoId = getIntent().getStringExtra("notifyvideoid");
		if (getIntent().getBooleanExtra("notify", false) && videoId != null) {
			startActivity(YouTubeIntents.createPlayVideoIntentWithOptions(this, videoId, false, false));
		}
	}
}
