/*
 * Collects media URLs from a paged social feed in the background and opens ActivitySocialImages
 * with them. It follows the pagination links from url until there is no next link, an error
 * occurs, or at least 365 items are gathered. For each item it adds one entry to the parallel
 * thumbnail, standard and video lists; photos get a null video. social picks the Instagram or
 * Facebook JSON layout and must be set before execute(). Each page shows the activity's loading
 * indicator, and onPostExecute hides it.
 */
package tv.bellalia.instagram;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.bellalia.ActivityProjects;
import tv.bellalia.ActivitySocialImages;
import tv.bellalia.Global;

public class TaskGetUserFeed extends AsyncTask<Void, Float, Long>{
    public static final String TAG = "TaskGetUserFeed";
	
	public String url;
	/** "instagram" reads an Instagram feed; "facebook" reads Graph API photos. */
	public String social = "instagram";
	/**
	 * The URL of the page to fetch next. null ends the loop.
	 */
	String nextUrl = null;
	ActivityProjects context;
	
	public TaskGetUserFeed(ActivityProjects pContext, String pUrl) {
		this.url = pUrl;
		this.context = pContext;
	} 
	
	@Override
	protected Long doInBackground(Void... params) {
		
		nextUrl = url;
		
		ArrayList<String> standardUrls = new ArrayList<String>();
		ArrayList<String> thumbnailUrls = new ArrayList<String>();
        // Only its size is used, to cap the total number of items.
        ArrayList<String> bigUrls = new ArrayList<String>();
        ArrayList<String> videoUrls = new ArrayList<String>();
		
		while(nextUrl != null){
		
	        Log.i(TAG, "Fetching user feed from: "+ nextUrl.split("\\?")[0]);

	        // Only shows the loading indicator. The value itself is ignored.
	        publishProgress(0f);
	        
	        StringBuilder builder = new StringBuilder();
	        HttpClient client = new DefaultHttpClient();
	        HttpGet httpget = new HttpGet(nextUrl);
	        try {
	            HttpResponse response = client.execute(httpget);
	            int statusCode = response.getStatusLine().getStatusCode();
	            if (statusCode == HttpStatus.SC_OK) {
	                HttpEntity entity = response.getEntity();
	                InputStream content = entity.getContent();
	                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                String line;
	                while ((line = reader.readLine()) != null) {
	                    builder.append(line);
	                }
	
	                String feedResponse = builder.toString();
	
	                JSONTokener tokener = new JSONTokener(feedResponse);
	                JSONObject feedJsonObject = (JSONObject)tokener.nextValue();
	                JSONArray dataObject = feedJsonObject.getJSONArray("data");
	
	
	                for(int i=0; i< dataObject.length(); i++){
	
                    	 String bigUrl = null;
           			     JSONObject dataObjectI = dataObject.getJSONObject(i);
           			     if(social.equals("facebook")){
           			    	 // a Graph API photo: "picture" is its thumbnail, "images" its sizes, largest first
           			    	 bigUrl = dataObjectI.getJSONArray("images").getJSONObject(0).getString("source");
           			    	 bigUrls.add(bigUrl);
           			    	 thumbnailUrls.add(dataObjectI.getString("picture"));
           			    	 standardUrls.add(bigUrl);
           			    	 videoUrls.add(null);
           			    	 continue;
           			     }
           			     JSONObject images = dataObjectI.getJSONObject("images");
           			     // The low-resolution URL only feeds the count. The standard-resolution
           			     // URL is what goes to the activity as the big image.
           			     bigUrl = images.getJSONObject("low_resolution").getString("url");
                	 
	                     bigUrls.add(bigUrl);
	                     thumbnailUrls.add(images.getJSONObject("thumbnail").getString("url"));
	                     standardUrls.add(images.getJSONObject("standard_resolution").getString("url"));
	                     
	                     // A null for a non-video item keeps the video list aligned by index with
	                     // the other lists.
	                     if(context.Global().isBestBit() &&  dataObjectI.has("type") && dataObjectI.getString("type").equals("video")){
	                    	 videoUrls.add(dataObjectI.getJSONObject("videos").getJSONObject("standard_resolution").getString("url"));
	                     }else{
	                    	 videoUrls.add(null);
	                     }
	                }
	
	                // Update next urls
	                JSONObject pagination = feedJsonObject.getJSONObject(social.equals("facebook") ? "paging" : "pagination");
	                String nextKey = social.equals("facebook") ? "next" : "next_url";
	                if(pagination!=null){
	
	                    // isNull is true for an absent key and for a JSON null, and both end the
	                    // paging.
	                    if(!pagination.isNull(nextKey)){
	                        this.nextUrl = pagination.getString(nextKey);
	                    }else{
	                        this.nextUrl = null;
	                    }
	
	                }else{
	                    this.nextUrl = null;
	                }
	                
	                
         		    // The cap is checked only after a full page. With 20 items per page, the loop
         		    // stops after 19 pages, holding 380 items.
         		    if(bigUrls.size()>= 365){
           		       break;
           		    }
           		    
	            } else {
	                // A status other than 200 stops paging. Items from earlier pages are still
	                // passed on.
	                this.nextUrl = null;
	            }
	        }catch (ClientProtocolException e) {
	            e.printStackTrace();
	            this.nextUrl = null;
	        } catch (IOException e) {
	            e.printStackTrace();
	            this.nextUrl = null;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            this.nextUrl = null;
	        }
		}
		
		// Runs even when every list is empty or paging stopped on an error, so the activity always
		// opens.
		Global.socialCurrent = social;
        Intent intent =  new Intent(context, ActivitySocialImages.class);
        intent.putStringArrayListExtra ("social-image-urls-small", thumbnailUrls);
        intent.putStringArrayListExtra ("social-image-urls-big", standardUrls);
        intent.putStringArrayListExtra ("social-video-urls", videoUrls);
        context.startActivity(intent);
        
		// The result is not used by onPostExecute.
		return null;
	}
	
	@Override
    protected void onProgressUpdate(Float... values) {
        try {
        	// Exceptions from showLoading are swallowed here and below, so a gone activity does
        	// not crash the task.
        	context.showLoading(true);
        } catch (Exception e) {
        }
    }
	
	@Override
	protected void onPostExecute(Long result) {
	   
	    try {
	    	context.showLoading(false);
        } catch (Exception e) {
        }
	};
}
