/*
 * Shows the page whose address arrives in the "url" extra, in a WebView with JavaScript enabled,
 * and finishes at once when the extra is missing. A progress bar is shown while loading is below
 * 100, moved toward each new value and hidden at 100. The WebView is paused and resumed together
 * with the activity.
 */
package tv.bellalia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.animation.ObjectAnimator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import tv.bellalia.cn.R;

public class ActivityWebView extends ActivityIAPBase {

	static final String TAG = "ActivityWebView";
	
	WebView myWebView;
	ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		String url = i.getStringExtra("url");
		
		if (url != null) {
			
			setContentView(R.layout.activity_webview);
			
			myWebView = (WebView) findViewById(R.id.webview);
			// A plain WebViewClient keeps link navigation inside this WebView instead of passing
			// it to a browser app.
			myWebView.setWebViewClient(new WebViewClient());
			WebSettings webSettings = myWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			
			progressBar = (ProgressBar)findViewById(R.id.loading_progress);		
			myWebView.setWebChromeClient(new WebChromeClient() {
				
			       public void onProgressChanged(WebView view, int progress) {

			           if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
			               progressBar.setVisibility(ProgressBar.VISIBLE);
			           }

			           // From Honeycomb on, the bar animates over 100 ms from its current value to
			           // the new one; older systems set the value directly.
			           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			               ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
			               animation.setDuration(100);
			               animation.setInterpolator(new LinearInterpolator());
			               animation.start();
			           }
			           else {
			               progressBar.setProgress( progress);
			           }

			           if (progress == 100) {
			               progressBar.setVisibility(ProgressBar.GONE);
			           }
			       }
			   });
			
			myWebView.loadUrl(url);
		} else {
			finish();
		}
		
	}

	/**
	 * Layout click handler that acts like the back key.
	 */
	public void onBackClick(View view) {
		onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// myWebView stays null when the url extra was missing, so the pause and resume calls are
		// skipped.
		if(myWebView != null) {
			myWebView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(myWebView != null) {
			myWebView.onPause();
		}
	}
	
}
