package tv.bellalia.device;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Device stand-in: the phone's web view. A loaded page is fetched over HttpURLConnection (other
 * schemes, such as file:, over their own connection), its redirects followed, and the WebViewClient
 * told of each page start, redirect and finish (or error) on the main thread, after loadUrl has
 * returned, as a browser does; the WebChromeClient is told the progress of 100 when the page is done.
 * A new load stops one not yet begun.
 */
@Implements(WebView.class)
public class ShadowWebView extends org.robolectric.shadows.ShadowWebView {

	private static final int MAX_REDIRECTS = 20;

	@RealObject
	private WebView view;

	/** The body of the last page loaded. */
	public String pageContent;
	/** Counts the loads asked for: a new one stops the one before, as in a browser. */
	private int navigation;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(url, additionalHttpHeaders);
		int current = ++navigation;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (current == navigation)
				load(url, additionalHttpHeaders);
		});
	}

	private void load(String url, Map<String, String> headers) {
		WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
		client.onPageStarted(view, url, null);
		for (int redirects = 0;; redirects++) {
			try {
				URLConnection connection = new URL(url).openConnection();
				HttpURLConnection http = connection instanceof HttpURLConnection ? (HttpURLConnection) connection : null;
				if (http != null)
					http.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				if (headers != null)
					for (Map.Entry<String, String> header : headers.entrySet())
						connection.setRequestProperty(header.getKey(), header.getValue());
				int code = http != null ? http.getResponseCode() : 200;
				String location = connection.getHeaderField("Location");
				if (code / 100 == 3 && location != null && redirects < MAX_REDIRECTS) {
					http.disconnect();
					url = new URL(new URL(url), location).toString();
					if (client.shouldOverrideUrlLoading(view, url))
						return;
					client.onPageStarted(view, url, null);
					continue;
				}
				InputStream in = code >= 400 ? http.getErrorStream() : connection.getInputStream();
				pageContent = in == null ? "" : read(in);
			} catch (IOException e) {
				client.onReceivedError(view, e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
						: WebViewClient.ERROR_CONNECT, e.toString(), url);
			}
			if (getWebChromeClient() != null)
				getWebChromeClient().onProgressChanged(view, 100);
			client.onPageFinished(view, url);
			return;
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
	}
}
