/*
 * Sends a string body as a UTF-8 HTTPS POST to the fixed `API_URL` and returns the response body
 * as text. `postWithRetry` calls `doPost` repeatedly. `doPost` signals a retryable failure with
 * the string "-1". It returns an empty string for failures that are not retried.
 */
package ads.interstitial;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import ads.util.Logger;

class ApiClient {
	private static Logger LOG = new Logger(ApiClient.class.getSimpleName());

	/**
	 * Static and not final, so `doPost` reads its current value on every attempt.
	 */
	static String API_URL = "https://api.adservice.example/d";

	private Context context;

	public ApiClient(Context context) {

		this.context = context;

	}

	// retries up to five times while the request fails with "-1"
	protected String postWithRetry(String body) {

		// The loop stops at the first result other than "-1", including an empty string. For
		// example, results "-1", "-1", "" make three calls and return "". If all five calls give
		// "-1", then "-1" is returned.
		String str = null;
		for (int i = 0; i < 5; i++) {
			str = doPost(body);
			if (!"-1".equals(str)) {
				break;
			}
		}

		return str;
	}

	private String doPost(String body) {

		OutputStream outputStream = null;
		String str = "";
		HttpsURLConnection connection = null;
		BufferedReader bufferedReader = null;

		try {
			connection = (HttpsURLConnection) new URL(API_URL)
					.openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			// The length is the UTF-8 byte count, not the character count. For example, "é" counts
			// as 2.
			connection.setRequestProperty("Content-length", ""
					+ body.getBytes("UTF-8").length);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("connection", "close");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			outputStream = connection.getOutputStream();
			if (outputStream == null) {
				LOG.e(" urlCon.getOutputStream() return null");
				return str;
			}
			outputStream.write(body.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();

			// `HttpURLConnection` reports -1 when the reply is not valid HTTP. Mapping it to "-1"
			// makes `postWithRetry` try again.
			int responseCode = connection.getResponseCode();

			if (responseCode == -1) {
				return "-1";
			}

			// Only codes 200 to 304 inclusive are read. For example, a 404 returns "" and is not
			// retried.
			if ((responseCode < 200)
					|| (responseCode > 304)) {
				return str;
			}

			LOG.log("inf",
					Thread.currentThread().getName() + " " + responseCode);

			BufferedInputStream in = new BufferedInputStream(
					connection.getInputStream(), 10240);
			byte[] buffer = new byte[10240];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(
					10240);
			// The body is collected in 10240-byte chunks and decoded once at the end. This keeps a
			// multi-byte character that straddles two chunks intact.
			while (true) {
				int n = in.read(buffer);
				if (n == -1) {
					break;
				}
				bytes.write(buffer, 0, n);
			}
			str = new String(bytes.toByteArray(), "UTF-8");

		} catch (MalformedURLException e) {
			LOG.logException(e);
			LOG.e(context, "Https Get MalformedURLException");
		} catch (IOException e) {
			// Connect and read timeouts of 10 seconds surface here and become "-1", so they are
			// retried. `MalformedURLException` is also an `IOException`, but it is caught first
			// and leaves "", so it is not retried.
			str = "-1";
		} catch (Throwable e) {
			LOG.logException(e);
		} finally {

			// The finally block runs on every path, including the early returns above.
			if (connection != null) {
				connection.disconnect();
			}

			try {

				if (outputStream != null) {
					outputStream.close();
				}

				if (bufferedReader != null) {
					bufferedReader.close();
				}

			} catch (Throwable ignored) {
			}

		}

		return str;
	}

}
