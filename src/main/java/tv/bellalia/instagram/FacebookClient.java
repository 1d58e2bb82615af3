package tv.bellalia.instagram;

import android.os.Bundle;
import android.util.Log;

import tv.bellalia.ActivityProjects;

/**
 * The Facebook import, in the form of the Instagram one: the sign-in dialog gives a token, then the
 * user's photos are read from the Graph API and offered in ActivitySocialImages.
 */
public class FacebookClient {

	private static final String TAG = "FacebookClient";
	private static final String GRAPH_URL = "https://graph.facebook.com";
	public String mAccessToken;

	private ActivityProjects mContext;
	private String mAppId;

	public FacebookClient(String pAppId, ActivityProjects pContext) {
		this.mAppId = pAppId;
		this.mContext = pContext;
	}

	public void authorize() {
		// The dialog watches for its own redirect address, so the sign-in returns there too.
		String authRequestRedirect = "https://www.facebook.com/dialog/oauth?client_id=" + mAppId
				+ "&response_type=token&display=touch&scope=user_photos&redirect_uri=" + InstagramOAuthDialog.OAUTHCALLBACK_URI;
		new InstagramOAuthDialog(mContext, authRequestRedirect, new GenericDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				if (values.containsKey("access_token")) {
					mAccessToken = values.getString("access_token");
					Log.i(TAG, "access_token received");
					getUserPhotos();
				}
			}
		}).show();
	}

	public void getUserPhotos() {
		TaskGetUserFeed task = new TaskGetUserFeed(mContext, GRAPH_URL + "/me/photos?type=uploaded&fields=picture,images&access_token=" + mAccessToken);
		task.social = "facebook";
		task.execute();
	}
}
