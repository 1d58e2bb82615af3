/*
 * Runs off the UI thread to send a single GET request announcing a new purchase. It builds one
 * "purchase" parameter from the device id, price, root check and app version, and sends it with
 * marker headers. Failures are only printed, so the caller gets no result either way.
 */
package tv.bellalia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class NotifyNewPurchaseTask extends AsyncTask<Integer, Void, Void> {

	final ActivityIAPBase activity;
	
	NotifyNewPurchaseTask(ActivityIAPBase ac) {
		this.activity = ac;

	}
	
	/**
	 * Reports a new purchase (device id, price, root state and app version) to the server.
	 */
	@Override
	protected Void doInBackground(Integer... params) {
		HttpClient client = new DefaultHttpClient();
		
		PackageInfo version = null;
		// If the package lookup fails, version stays null and the text uses "unknown-version"
		// instead.
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		List <NameValuePair> nvps = new LinkedList<NameValuePair>();
		// For example, id "abc", price "1.99", not rooted and version "2.0" give
		// "abc|price:1.99[Rooted-false][2.0] NEW EDU user".
		if(version != null)
			nvps.add(new BasicNameValuePair("purchase", 
					activity.Global().deviceId + "|price:" + activity.Global().proPrice +
							"[Rooted-"+ RootUtil.isDeviceRooted() +"]" + "[" + version.versionName + "] NEW EDU user"));
		else
			nvps.add(new BasicNameValuePair("purchase", 
					activity.Global().deviceId + "|price:" + activity.Global().proPrice +
							"[Rooted-"+ RootUtil.isDeviceRooted() +"]" + "[unknown-version] NEW EDU user"));
			
        // Encodes the single pair as UTF-8 form data, so the separators and spaces in the value
        // are escaped for the URL.
        String paramString = URLEncodedUtils.format(nvps, "utf-8");
        HttpGet del = new HttpGet("http://api.app-backend.example/notify/purchase?"+paramString);
        del.setHeader("timestop", "true");
        // The extra header is added only for the BestBit variant; the timestop header is always
        // sent.
        if(activity.Global().isBestBit())
        	del.setHeader("bestbit", "true");
        // Nothing in the response is read, and every exception is caught and printed, so failures
        // end the task quietly.
        try {
			client.execute(del);
			Log.i("ActivityIAPBase", "notifyNewPurchaseToServer sent");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
}
