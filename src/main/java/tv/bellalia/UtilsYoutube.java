/*
 * Shares a recorded video on YouTube. It signs in through the Android account manager, uploads the
 * file in resumable chunks, shows progress in a notification and on the share screen, then reports
 * the new video to a web service. State lives in static fields. login fills the account name and
 * token, and uploadVideo fills the file, the text and four flags, which the upload task and
 * sendUploadedToServer read later; so these must be set before a task runs. When the API refuses
 * the token with 401, a task invalidates it and calls login, which gets a new token and starts a
 * fresh task of the same class. Other members list the account's recent uploads or add a fixed
 * video to a playlist, logging the results.
 */
package tv.bellalia;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistItemStatus;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.parse.ParseInstallation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class UtilsYoutube {
	public static final String TAG = "UtilsYoutube";
	
	public static final String VIDEO_FILE_FORMAT = "video/*";
	/**
	 * Stays null until a login callback succeeds; every YouTube client built in this class reads
	 * token, and sendUploadedToServer sends username.
	 */
	public static String username = null;
	public static String token = null;

	/**
	 * Set by uploadVideo and read later by TaskUploadVideo on its background thread, so a second
	 * uploadVideo call overwrites what a pending task will send.
	 */
	public static File videoToShare = null;
	public static String textToShare;
	public static boolean isTimeLapse, isStopMotion, isLego;

	/**
	 * One transport and one JSON factory are shared by every YouTube client built in this class.
	 */
	public static final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	public static final JsonFactory jsonFactory = new GsonFactory();
	
	/**
	 * Asks the account manager for a token of a Google account with the YouTube scope; passing the
	 * activity lets the system show its account picker or consent screen. With a null handler the
	 * callback runs on the main thread, and it stores the name and token before restarting the
	 * work.
	 */
	public static void login(final ActivityIAPBase base, final AsyncTask task) {
		String type = "com.google";
        String scope = "oauth2:https://www.googleapis.com/auth/youtube";
        AccountManager.get(base).getAuthTokenByFeatures(type, scope, null, base, null, null, 
        		new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> result) {
						try {
			                Bundle bnd = result.getResult();
			                String name = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);
			                String token = bnd.getString(AccountManager.KEY_AUTHTOKEN);
			                
			                // The account name is also saved on the Parse installation, in the
			                // background, without waiting for the result.
			                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			        		installation.put("account", name);
			        		installation.saveInBackground();
			                
			                Log.d(TAG, "youtube name: " + name);
			                UtilsYoutube.username = name;
			                UtilsYoutube.token = token;
			                // The task argument only picks the class: a new instance is executed
			                // because an AsyncTask instance can run just once. A task of any other
			                // class just gets the token stored.
			                if (task instanceof TaskGetMyVideos) new TaskGetMyVideos(base).execute();
			                else if (task instanceof TaskUploadVideo)  new TaskUploadVideo(base).execute();
			                
			            } catch (Exception e) {
			                // A cancelled or failed sign-in clears both share flags, so
			                // uploadVideo can start a new upload.
			                Log.e(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
			                ActivityShare.hasSharedToCommunity = false;
			                TaskUploadVideo.isUploading = false;
			            }
					}
				}, null);
	}
	
	/**
	 * Sends the uploaded video's details as URL-encoded query parameters in a GET request and
	 * ignores the response; errors are only printed. The call blocks on network I/O, so it must
	 * run off the main thread, as it does from TaskUploadVideo. Each flag becomes "1" or "0": with
	 * only isLego true the query holds timelapse=0, stopmotion=0, lego=1, monsterhigh=0.
	 */
	public static void sendUploadedToServer(ActivityIAPBase context, String videoId, String author, String title, String thumbnail) {
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("videoid", videoId));
		params.add(new BasicNameValuePair("channeltitle", author));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("thumbnail", thumbnail));
		params.add(new BasicNameValuePair("username", UtilsYoutube.username));
		
		params.add(new BasicNameValuePair("timelapse", isTimeLapse ? "1" : "0"));
		params.add(new BasicNameValuePair("stopmotion", isStopMotion ? "1" : "0"));
		params.add(new BasicNameValuePair("lego", isLego ? "1" : "0"));
		params.add(new BasicNameValuePair("monsterhigh", isMonsterHigh ? "1" : "0"));
		
		// Language code of the default locale, such as "en" for an English locale.
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage() + ""));
		
		HttpGet req = new HttpGet("https://api.service.example/share?" + URLEncodedUtils.format(params, "utf-8"));
   		req.setHeader("timestop", "true");
   		// The extra header is added only when the Global object reports isBestBit.
   		if (context.Global().isBestBit())  {
   			req.setHeader("bestbit", "true");
   		}
   		
		try {
			client.execute(req);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the file, text and flags in static fields for the task to read, then starts an upload
	 * unless isUploading says one is running, in which case it only shows a toast.
	 */
	public static void uploadVideo(ActivityIAPBase activity, File video, String text, boolean isTimeLapse, boolean isStopMotion, boolean isLego, boolean isMonsterHigh) {
		videoToShare = video;
		textToShare = text;
		UtilsYoutube.isTimeLapse = isTimeLapse;
		UtilsYoutube.isStopMotion = isStopMotion;
		UtilsYoutube.isLego = isLego;
		UtilsYoutube.isMonsterHigh = isMonsterHigh;
		if (!TaskUploadVideo.isUploading) {
			ToastCustomed.makeText(activity, activity.getResources().getString(R.string.share_to_youtube_start), Toast.LENGTH_SHORT).show();
			new TaskUploadVideo(activity).execute();
		} else {
			ToastCustomed.makeText(activity, "Video uploading is in progress...", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Set by uploadVideo and read by the upload task and sendUploadedToServer, like the other
	 * three flags.
	 */
	static boolean isMonsterHigh;
	/**
	 * Uploads videoToShare with the stored text and flags, passing percentages 0 to 100 as
	 * progress, and returns true only when the API returned the new video and the server was told.
	 */
	static class TaskUploadVideo extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Decoded once and kept for the life of the process, so later uploads reuse the same
		 * bitmap.
		 */
		static Bitmap largeIcon;
		ActivityIAPBase context;
		/**
		 * Shared by all instances; uploadVideo reads it to refuse a second upload while one runs.
		 */
		static boolean isUploading = false;
	    public TaskUploadVideo(ActivityIAPBase context){
	        this.context = context;
	        isUploading = false;
	    }

		@Override
		protected Boolean doInBackground(Void... unused) {
			// Without a file the task ends at once; onPostExecute then hides the loading views and
			// shows no toast.
			if (videoToShare == null) {
				Log.e(TAG, "No video to share");
				return false;
			}
			
			isUploading = true;
	        // Progress 0 makes onProgressUpdate show the loading views on the share screen right
	        // away.
	        publishProgress(0);
	        
	    	Intent notificationIntent = new Intent(context, ActivityCommunity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Tapping the notification opens ActivityCommunity; FLAG_UPDATE_CURRENT reuses a
			// pending intent with request code 0 and replaces its extras.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			if (largeIcon == null) largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_notification_large);
			final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			builder.setContentTitle(context.getResources().getString(R.string.app_name) + " - Video Sharing")
			    .setContentText("Upload in progress")
			    .setSmallIcon(R.drawable.logo_notification)
			    .setLargeIcon(largeIcon)
			    .setContentIntent(intent)
			    .setAutoCancel(true);
			builder.setProgress(100, 0, false);
			// Every notify and cancel in this task uses the same id, so each update replaces this
			// one notification instead of adding another.
			mNotifyManager.notify(987654, builder.build());
			
			
			// The credential holds only the access token and cannot refresh it, so an expired
			// token shows up as the 401 handled below.
			GoogleCredential yaccess = new GoogleCredential().setAccessToken(token);
			YouTube youtube = new YouTube.Builder(transport, jsonFactory, yaccess)
					.setApplicationName(context.getResources().getString(R.string.app_name)).build();

			try {
				Video videoObjectDefiningMetadata = new Video();
				VideoStatus status = new VideoStatus();
				status.setPrivacyStatus("public");
				videoObjectDefiningMetadata.setStatus(status);

				VideoSnippet snippet = new VideoSnippet();

				// Example: with textToShare "My film" and only isLego true, the title becomes "My
				// film " + HASHTAG + " #lego".
				String newText = ((Global) context.getApplication()).HASHTAG + (isTimeLapse ? " #timelapse" : "") + (isStopMotion ? " #stopmotion" : "")
						+ (isLego ? " #lego" : "")  + (isMonsterHigh ? " #monsterhigh" : "");
				snippet.setTitle(textToShare + " " + newText);
				
				// Only one of the two descriptions is set; if neither Global check holds, the
				// video has none.
				if (context.Global().isStopmotionInGeneral()) {
					snippet.setDescription("Created by BellaLia app for stopmotion and timelapse - download here: https://download.example/app");
				} else if (context.Global().isBestBit()) {
					snippet.setDescription("Created by BestBit Android app - https://store.example/app");
				}

				// Set the keyword tags that you want to associate with the video.
				List<String> tags = new ArrayList<String>();
				// The base tags from Global come first; the lego and monster high tags are added
				// only when their flags are set.
				for (String each: ((Global) context.getApplication()).YOUTUBE_TAGS) tags.add(each);
				if (isLego) tags.add("lego");
				if (isMonsterHigh) tags.add("monster high");
				snippet.setTags(tags);
				videoObjectDefiningMetadata.setSnippet(snippet);
				
				InputStreamContent mediaContent = new InputStreamContent(VIDEO_FILE_FORMAT, 
						new BufferedInputStream(new FileInputStream(videoToShare)));
				// Giving the file size lets the uploader report progress as a fraction of the
				// whole file.
				mediaContent.setLength(videoToShare.length());

				/*
				 * The upload command includes: 1. Information we want returned
				 * after file is successfully uploaded. 2. Metadata we want
				 * associated with the uploaded video. 3. Video file itself.
				 */
				YouTube.Videos.Insert videoInsert = youtube.videos().insert("snippet,statistics,status", videoObjectDefiningMetadata, mediaContent);

				// Set the upload type and add an event listener.
				MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();

				// Direct upload disabled: the resumable media upload protocol
				// is used, sending the file in chunks.
				uploader.setDirectUploadEnabled(false);
				// The smallest chunk the library allows, so progress is reported after each small
				// chunk at the cost of more requests.
				uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);

				// The uploader calls this on the background thread during execute, where
				// publishProgress may be called.
				MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {
					public void progressChanged(MediaHttpUploader uploader) throws IOException {
						switch (uploader.getUploadState()) {
						case INITIATION_STARTED:
							System.out.println("Initiation Started");
							break;
						case INITIATION_COMPLETE:
							System.out.println("Initiation Completed");
							break;
						case MEDIA_IN_PROGRESS:
							System.out.println("Upload in progress");
							System.out.println("Upload percentage: " + uploader.getProgress());
							
							// getProgress is a fraction from 0 to 1: 0.37 becomes 37 for both the
							// share screen and the notification bar.
							int progress = (int) (uploader.getProgress() * 100.0);
							publishProgress(progress);
							builder.setContentText(progress + "% complete").setProgress(100, progress, false);
							mNotifyManager.notify(987654, builder.build());
							break;
						case MEDIA_COMPLETE:
							isUploading = false;
							System.out.println("Upload Completed!");
							// A maximum of 0 removes the progress bar, leaving only the text.
							builder.setContentText("Upload complete").setProgress( 0, 0, false);
							mNotifyManager.notify(987654, builder.build());
							ActivityShare.hasSharedToCommunity = true;
							break;
						case NOT_STARTED:
							isUploading = false;
							System.out.println("Upload Not Started!");
							ActivityShare.hasSharedToCommunity = false;
							builder.setContentText("Upload failed.").setProgress( 0, 0, false);
							mNotifyManager.notify(987654, builder.build());
							break;
						}
					}
				};
				uploader.setProgressListener(progressListener);
				// The charset header is added to whatever headers the insert request already has.
				videoInsert.setRequestHeaders(videoInsert.getRequestHeaders().set("charset", "UTF-8"));
				// Call the API and upload the video.
				Video returnedVideo = videoInsert.execute();

				// Print data about the newly inserted video from the API
				// response.
				System.out.println("\n================== Returned Video ==================\n");
				System.out.println("  - Id: " + returnedVideo.getId());
				System.out.println("  - Title: " + returnedVideo.getSnippet().getTitle());
				System.out.println("  - channel Title (author name): " + returnedVideo.getSnippet().getChannelTitle());
				System.out.println("  - Tags: " + returnedVideo.getSnippet().getTags());
				System.out.println("  - Privacy Status: " + returnedVideo.getStatus().getPrivacyStatus());
				System.out.println("  - View Count: " + returnedVideo.getStatistics().getViewCount());

				// The medium thumbnail URL from the response is sent along; this runs on the same
				// background thread before returning true.
				UtilsYoutube.sendUploadedToServer(context, returnedVideo.getId(), returnedVideo.getSnippet().getChannelTitle(),
						returnedVideo.getSnippet().getTitle(), returnedVideo.getSnippet().getThumbnails().getMedium().getUrl());
				return true;
			} catch (SocketTimeoutException e) {
				// This catch must stay before the IOException catch, since SocketTimeoutException
				// is an IOException and would be caught there otherwise.
				isUploading = false;
				ActivityShare.hasSharedToCommunity = false;
				builder.setContentText("Youtube Connection lost. Try again later.").setProgress(0, 0, false);
				mNotifyManager.notify(987654, builder.build());
			} catch (GoogleJsonResponseException e) {
				isUploading = false;
                // The notification is removed; after a 401 the renewed task posts a new one under
                // the same id.
                mNotifyManager.cancel(987654);
                // Only a refused token (401) is renewed and the upload started again; any other
                // API error, such as a spent quota or a bad request, ends the upload as failed.
                if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                    Log.e(TAG, "Wrong youtube token");
                    // The refused token is dropped from the account manager first, so login gets a
                    // fresh one; login then starts a new upload of the same static file and text,
                    // and this task returns false.
                    AccountManager.get(context).invalidateAuthToken("com.google", token);
                    login(context, this);
                } else ActivityShare.hasSharedToCommunity = false;
				e.printStackTrace();
			} catch (IOException e) {
				// Covers other I/O failures, such as the file missing when FileInputStream opens
				// it.
				isUploading = false;
				ActivityShare.hasSharedToCommunity = false;
				System.err.println("IOException: " + e.getMessage());
				mNotifyManager.cancel(987654);
				e.printStackTrace();
			} catch (Throwable t) {
				// Anything else, such as a runtime exception while reading the response, also
				// marks the share as failed.
				isUploading = false;
				ActivityShare.hasSharedToCommunity = false;
				System.err.println("Throwable: " + t.getMessage());
				mNotifyManager.cancel(987654);
				t.printStackTrace();
			}
			return false;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the main thread; only ActivityShare has loading views, so other activities
			// see progress just in the notification.
			if (context instanceof ActivityShare) {
				((ActivityShare) context).loading.setVisibility(View.VISIBLE);
				((ActivityShare) context).loadingProgress.setVisibility(View.VISIBLE);
				((ActivityShare) context).loadingProgress.setProgress(progress[0]);
			}
		}

		/**
		 * Hides the loading views and reports a successful upload
		 * **/
		@Override
		protected void onPostExecute(Boolean result) {
			// The loading views are hidden whatever the result; the success toast appears only for
			// true.
			if (context instanceof ActivityShare) {
				((ActivityShare) context).loading.setVisibility(View.GONE);
				((ActivityShare) context).loadingProgress.setProgress(100);
				((ActivityShare) context).loadingProgress.setVisibility(View.GONE);
			}
			if (result) ToastCustomed.makeText(context, context.getResources().getString(R.string.share_to_youtube_success), Toast.LENGTH_SHORT).show();
				
		}
	}
	
	
	/**
	 * Gets a YouTube-scoped token through GoogleAuthUtil for one fixed account and stores it in
	 * the static token; a failure is only printed and leaves token as it was.
	 */
	static class TaskLoginYoutube extends AsyncTask<String, Void, Void> {
		Activity context;
	    public TaskLoginYoutube(Activity context){
	        this.context = context;
	    }

		@Override
		protected Void doInBackground(String... unused) {
			try {
				token = GoogleAuthUtil.getToken(context, "account@mail.example", "oauth2:https://www.googleapis.com/auth/youtube");
				Log.i(TAG, "GoogleAuthUtil: token received");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	/**
	 * Requests a token for a different scope and only logs the chosen account name; the token is
	 * not kept.
	 */
	public void getAccounts(final Activity activity) {
		String type = "com.google";
        String scope = "oauth2:https://gdata.youtube.com";
        AccountManager.get(activity).getAuthTokenByFeatures(type, scope, null, activity, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    Bundle bnd = result.getResult();
                    String name = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);
                    Log.d(TAG, "name: " + name);
                } catch (Exception e) {
                    Log.e(TAG, e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            }
        }, null);
	}
	

	/**
	 * Chains three API calls: it finds the account's own channel, reads up to 20 items from its
	 * uploads playlist, then fetches those videos and logs the public ones.
	 */
	static class TaskGetMyVideos extends AsyncTask<Void, Void, Void> {
		ActivityIAPBase context;
	    public TaskGetMyVideos(ActivityIAPBase context){
	        this.context = context;
	    }

		@Override
		protected Void doInBackground(Void... unused) {
			Log.i(TAG, "TaskGetMyVideos doInBackground");
			GoogleCredential yaccess = new GoogleCredential().setAccessToken(token);
			YouTube youtube = new YouTube.Builder(transport, jsonFactory, yaccess)
					.setApplicationName(context.getResources().getString(R.string.app_name)).build();
			try {
				ChannelListResponse channelResponse = youtube.channels().list("contentDetails").setMine(true).execute();
				// If the account has no channel this lookup throws, and the last catch prints it.
				Channel channel = channelResponse.getItems().get(0);

				String uploadPlaylistId = channel.getContentDetails().getRelatedPlaylists().getUploads();
				PlaylistItemListResponse playlistItemResponse = youtube.playlistItems()
						.list("id,contentDetails").setPlaylistId(uploadPlaylistId).setMaxResults(20L).execute();

				List<String> videoIds = new ArrayList<String>();
				for (PlaylistItem current : playlistItemResponse.getItems()) {
					videoIds.add(current.getContentDetails().getVideoId());
				}
				VideoListResponse videoResponse = youtube.videos()
						.list("id,snippet,status").setId(TextUtils.join(",", videoIds)).execute();

				for (Video v : videoResponse.getItems()) {
					if ("public".equals(v.getStatus().getPrivacyStatus())) {
						Log.i(TAG, "video: " + v);
					}
				}
			} catch (GoogleJsonResponseException e) {
                // only a refused token (401) is renewed and the listing started again
                if (e.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                    // Same renewal as the upload task: drop the token and let login start a new
                    // TaskGetMyVideos.
                    Log.e(TAG, "Wrong youtube token");
                    AccountManager.get(context).invalidateAuthToken("com.google", token);
                    login(context, this);
                }
                e.printStackTrace();
            } catch (GooglePlayServicesAvailabilityIOException e) {
				// These catches must stay before the IOException catch, since both exceptions
				// extend IOException.
				e.printStackTrace();
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
			return null;
		}

		
		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	
	/**
	 * Inserts a fixed video into a fixed playlist with a title and description stamped with the
	 * current time, then prints the returned item. It makes a blocking network call on the
	 * caller's thread, so it cannot be called from the main thread.
	 */
	public void addtoplaylist(Activity activity) {
		GoogleCredential yaccess = new GoogleCredential().setAccessToken(token);
		YouTube youtube = new YouTube.Builder(transport, jsonFactory, yaccess)
				.setApplicationName(activity.getResources().getString(R.string.app_name)).build();

		try {
			PlaylistItem playlistItem = new PlaylistItem();

			PlaylistItemStatus status = new PlaylistItemStatus();
			status.setPrivacyStatus("public");
			playlistItem.setStatus(status);

			PlaylistItemSnippet snippet = new PlaylistItemSnippet();
			// One Calendar is used for both texts, so the title and the description show the same
			// time.
			Calendar cal = Calendar.getInstance();
			snippet.setTitle("Test Upload via Java on " + cal.getTime());
			snippet.setDescription("Video uploaded via YouTube Data API V3 using the Java library " + "on " + cal.getTime());

			snippet.setPlaylistId("PLahNMT6ibUQL2GWpA1z3hzDspb2XjQj_m");

			ResourceId videoId = new ResourceId();
			videoId.setVideoId("73ddNk7qdZY");
			videoId.setPlaylistId("PLahNMT6ibUQL2GWpA1z3hzDspb2XjQj_m");
			videoId.setKind("youtube#video");
			
			snippet.setResourceId(videoId);
			playlistItem.setSnippet(snippet);

			PlaylistItem returnedPlaylistItem = youtube.playlistItems().insert("snippet,status", playlistItem).execute();

			System.out.println("\n================== Returned playlist item ==================\n");
			System.out.println("  - Id: " + returnedPlaylistItem.getId());
			System.out.println("  - Title: " + returnedPlaylistItem.getSnippet().getTitle());
			System.out.println("  - Privacy Status: " + returnedPlaylistItem.getStatus().getPrivacyStatus());

		} catch (GoogleJsonResponseException e) {
			// A JSON error from the API prints its code and message; no retry is made here.
			System.err.println("GoogleJsonResponseException code: " + e.getDetails().getCode() + " : "
					+ e.getDetails().getMessage());

			e.printStackTrace();

		} catch (IOException e) {
			System.err.println("IOException: " + e.getMessage());
			e.printStackTrace();
		} catch (Throwable t) {
			System.err.println("Throwable: " + t.getMessage());
			t.printStackTrace();
		}

	}
}
