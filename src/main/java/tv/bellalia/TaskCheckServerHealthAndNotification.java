package tv.bellalia;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.bellalia.view.ToastCustomed;

/**
 * Asks the share server whether it is up, before the share dialog is opened, and sets
 * Global().serverHealthy. The server answers {"healthy": bool, "notification": text}; a
 * notification text is shown to the user.
 */
class TaskCheckServerHealthAndNotification extends AsyncTask<Void, Void, Boolean> {
	static final String TAG = "TaskCheckServerHealth";

	final ActivityShare activity;
	String notification = null;

	TaskCheckServerHealthAndNotification(ActivityShare ac) {
		this.activity = ac;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Any failure (no network, an error status, an unreadable answer) counts as a server down.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("https://api.service.example/health").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("timestop", "true");
			if (activity.Global().isBestBit())
				conn.setRequestProperty("bestbit", "true");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = conn.getInputStream();
			JSONObject json = new JSONObject(IOUtils.toString(in, "utf-8"));
			in.close();
			notification = json.optString("notification", "");
			return json.optBoolean("healthy", false);
		} catch (Exception e) {
			Log.e(TAG, "server health: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean healthy) {
		activity.Global().serverHealthy = healthy;
		if (notification != null && !notification.isEmpty() && !activity.isFinishing())
			ToastCustomed.makeText(activity, notification, Toast.LENGTH_LONG).show();
	}
}
