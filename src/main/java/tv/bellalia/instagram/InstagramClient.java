/*
 * Signs in to Instagram and fetches the user's data. authorize shows InstagramOAuthDialog on the
 * implicit-grant authorize URL. When the redirect carries access_token, it is stored in
 * mAccessToken and getUserFeed starts TaskGetUserFeed. getUserFeed and getUser append mAccessToken
 * to their request URLs, so they only get a usable URL after a successful authorize. getUser fills
 * username and fullname from a background thread.
 */
package tv.bellalia.instagram;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.bellalia.ActivityProjects;
import tv.bellalia.Global;

public class InstagramClient {

    private static final String TAG = "InstagramClient";
    /**
     * Written only by the dialog's onComplete callback and read when getUser and getUserFeed build
     * their query strings.
     */
    public String mAccessToken;

	public String username = null;
	public String fullname = null;

    private ActivityProjects mContext = null;
    private String mClientId;

    public InstagramClient(String pClientId, ActivityProjects pContext){

    	this.mClientId = pClientId;
        this.mContext = pContext;
    }

    private static final String API_URL = "https://api.instagram.com/v1";
    public void authorize() {
        // response_type=token makes the token come back in the redirect's fragment, which the
        // dialog parses. The permissions are joined with "+", so {"basic","likes"} becomes
        // scope=basic+likes.
        final String authRequestRedirect = "https://api.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&response_type=token&display=touch&scope="+TextUtils.join("+", Global.INSTAGRAM_PERMISSIONS)+"&redirect_uri="+InstagramOAuthDialog.OAUTHCALLBACK_URI;
        Log.d(TAG,"authRequestRedirect->"+authRequestRedirect);

        // createInstance has to run before getInstance() in onComplete, because getInstance throws
        // IllegalStateException when no instance has been created.
        CookieSyncManager.createInstance(mContext);
        InstagramOAuthDialog dialog = new InstagramOAuthDialog(mContext,authRequestRedirect, new GenericDialogListener() {

			@Override
			public void onComplete(Bundle values) {
				Log.d(TAG, "onComplete->"+values.keySet());

				// Without an access_token no feed is fetched, but cookies are still synced below.
				if(values.containsKey("access_token")){

				    mAccessToken = (String)values.get("access_token");
				    Log.i(TAG, "access_token received");

				    getUserFeed();
				}
				
	    		CookieSyncManager.getInstance().sync();
			}

			@Override
			public void onError(String error) {
				Log.d(TAG, "onError->"+error);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "onCancel()");
			}
		});
        dialog.show();
    }

    public void getUser(){

        // Runs on its own thread because Android does not allow network calls on the main thread.
        new Thread(){
			@Override
			public void run(){

		        Log.i(TAG, "Fetching user info from: "+ API_URL+"/users/self");
		
		        StringBuilder builder = new StringBuilder();
		        HttpClient client = new DefaultHttpClient();
		        HttpGet httpget = new HttpGet(API_URL+"/users/self?access_token="+mAccessToken);
		        try {
		            HttpResponse response = client.execute(httpget);
		            int statusCode = response.getStatusLine().getStatusCode();
		            // Any status other than 200 leaves username and fullname unchanged, with
		            // nothing logged.
		            if (statusCode == HttpStatus.SC_OK) {
		                HttpEntity entity = response.getEntity();
		                InputStream content = entity.getContent();
		                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		                String line;
		                while ((line = reader.readLine()) != null) {
		                    builder.append(line);
		                }

		                String userInfoResponse = builder.toString();
		                Log.i(TAG, "user response: "+userInfoResponse);

		                JSONTokener tokener = new JSONTokener(userInfoResponse);
		                JSONObject tempObject = (JSONObject)tokener.nextValue();

		                // fullname is assigned before username is read. If "username" is missing,
		                // fullname is updated and the JSONException is only printed.
		                fullname = tempObject.getJSONObject("data").getString("full_name");
		                username = tempObject.getJSONObject("data").getString("username");
		                
		                Log.i(TAG, "Got username: " + username + ", fullname [" + fullname + "]");
		            }
		        } catch (ClientProtocolException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
        }.start();
    }

    public void getUserFeed(){
    	// The task keeps its default social value, "instagram", so the feed is parsed with
    	// Instagram's JSON layout.
    	new TaskGetUserFeed(mContext,API_URL+"/users/self/media/recent?access_token=" + mAccessToken).execute();
    }

}
