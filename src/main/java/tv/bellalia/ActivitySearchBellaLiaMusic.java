/*
 * Loads a catalogue of online tracks, either from a temp-file cache at most an hour old or from a
 * server, parses it into OnlineMusic entries, and shows them in a list topped by a row of filter
 * buttons. The list adapter reads musicList, musicListFiltered and usingFiltered straight from
 * this activity, so a filter click changes what the adapter counts and draws. Previews go through
 * one MediaPlayer at a time: playMusicUrl replaces any existing player and prepares it
 * asynchronously, and the listeners show the progress bar while it buffers. Downloads are handed
 * to a download-manager helper, and downloadFinish returns the saved path to the caller as the
 * activity result.
 */
package tv.bellalia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivitySearchBellaLiaMusic extends ActivityIAPBase{
	
	public static final String TAG = "ActivitySearchBellaLiaMusic";
	public ProgressBar loading,loading2;
   	public ListView listview;
	/**
	 * Every parsed track, in server order; processMusicJson appends to it without clearing it
	 * first.
	 */
	ArrayList<OnlineMusic> musicList = null;
	/**
	 * Rebuilt on each filter click other than "All", and shown only while usingFiltered is true.
	 */
	ArrayList<OnlineMusic> musicListFiltered = null;
	public BellaLiaMusicListAdapter adapterList;
	Resources resources = null;
	boolean usingFiltered=false;
	/**
	 * Last clicked filter button, kept so its highlight can be reset to startbutton1 on the next
	 * click.
	 */
	View previousFilter= null;
	
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = new GsonFactory();

	View filters;
	
	/**
	 * Set by downloadMusicUrl; downloadFinish does nothing while it is null.
	 */
	File downloadFile;
	
	public void onBackClick(View v) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition (R.anim.push_down_out,0);
	}
	
	/**
	 * At most one player is held; playMusicUrl, stopMusic and onPause release it before dropping
	 * the reference.
	 */
	MediaPlayer mPlayer;
	
	@Override
	public void onPause() {
		super.onPause();
		if (mPlayer != null)
        {
            // Pausing the screen ends the preview, and nothing recreates the player on resume.
            mPlayer.release();
            mPlayer = null;
        }
	}
	
	OnPreparedListener musicPreparedListener = new OnPreparedListener(){
		@Override
		public void onPrepared(MediaPlayer player) {
			player.start();
			showLoading(false);
			// The completion and info listeners are attached only once preparation has succeeded.
			mPlayer.setOnCompletionListener(musicCompleteListener);
			mPlayer.setOnInfoListener(musicInfoListener);
			
	    	// Track length in milliseconds, stored on the shared Global object.
	    	Global().duration_audio=player.getDuration();
		}
	};
	
	OnCompletionListener musicCompleteListener = new OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer arg0) {
			// -1 matches no list position, so rows drawn afterwards show the play icon; a stop by
			// the user uses -2 instead.
			current_playing = -1;
		}
	};
	
	OnInfoListener musicInfoListener = new OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.i(TAG, "musicInfoListener: "+what);
			// Buffering start and end toggle the spinner; returning true marks the event as
			// handled.
			if (what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
				showLoading(true);
			}
			else if (what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
				showLoading(false);
			}
			return true;
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before content is set, so this comes ahead of
	    // setContentView.
	    getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		resources  = getResources();
		setContentView(R.layout.activity_search_bellalia_music);
		
		musicList = new ArrayList<OnlineMusic>();
		musicListFiltered = new ArrayList<OnlineMusic>();
		
		loading = (ProgressBar)findViewById(R.id.loading);
		loading2 = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		
		findViewById(R.id.download_text).setVisibility(View.GONE);
		findViewById(R.id.download_progress).setVisibility(View.GONE);
		
		listview = (ListView)findViewById(R.id.listview);

		adapterList = new BellaLiaMusicListAdapter(this);
		filters = getLayoutInflater().inflate(R.layout.activity_search_bellalia_music_filters, null);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		listview.addHeaderView(filters);
		listview.setAdapter(adapterList);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long lon){
			}
		});
		showLoading(false);

		// Cached copy of the last server response, reused by later launches.
		final File file = new File(Global().tempFolder, "music_temp.json");
		
		final Date now = new Date();
		
		// reuse the cached list when it is at most one hour old
		if (file.exists() && now.getTime()-file.lastModified()<=60*60*1000){
			// E.g. a cache written 59 minutes ago gives 3,540,000 ms, which is within 3,600,000
			// and is read; at 61 minutes the server is asked again.
			trackEvent("audio", "audio-get-bellalia-music-cache", null, 1L);
			Log.i(TAG, "audio-get-bellalia-music-cache");

			try {
				// If reading fails, musicList stays empty and the fetch below runs.
				processMusicJson(FileUtils.readFileToString(file, "utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// otherwise fetch the list from the server and cache it
		if (musicList==null || musicList.size()==0){
			// The body is parsed first and then written to the cache; processMusicJson catches its
			// own errors, so the write follows either way.
			Ion.with(this).load("http://music.acme.example/music").asString().setCallback(new FutureCallback<String>() {
			    @Override
			    public void onCompleted(Exception e, String result) {
			    	// A null result, as on a network error, shows the server_down toast and writes
			    	// nothing.
			    	if (result!=null){
			    		trackEvent("audio", "audio-get-bellalia-music", null, 1L);
						Log.i(TAG, "audio-get-bellalia-music");

						processMusicJson(result);
				    	
				    	try {
							// Overwriting the file also refreshes its modification time, which
							// restarts the one-hour window.
							PrintWriter out = new PrintWriter(file);
							out.write(result);
							out.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
			    	} else {
			    		Toast.makeText(ActivitySearchBellaLiaMusic.this, getString(R.string.server_down), Toast.LENGTH_LONG).show();
			    	}
			    }
			});
		}
	}
	
	/**
	 * Adds one button per filter entry to the header FlowLayout, all sharing one click handler.
	 */
	private void prepareFilters(JSONArray filters_){
		if (filters!=null){
			View.OnClickListener buttonHandler = new View.OnClickListener(){
				@Override
				public void onClick(View sentview) {
					if (previousFilter!=null){
						previousFilter.setBackgroundResource(R.color.startbutton1);
					}
					// The tag is the entry's "tag" string; any tag other than "All" keeps the
					// tracks whose title contains it, case-sensitively, so "Piano" keeps "Soft
					// Piano 2" but not "piano solo".
					String sentText = (String) sentview.getTag();
					if (sentText.equals("All")){
						usingFiltered=false;
					}
					else{
						musicListFiltered.clear();
						for (OnlineMusic music:musicList){
							if (music.title.contains(sentText)){
								musicListFiltered.add(music);
							}
						}
						usingFiltered=true;
					}
					// Highlights the clicked button and remembers it so the next click can clear
					// it.
					sentview.setBackgroundResource(R.color.startbutton2);
					previousFilter=sentview;
					// The adapter re-reads usingFiltered in getCount, so this swaps the visible
					// list.
					adapterList.notifyDataSetChanged();
				}
			};
			
			for (int i=0;i<filters_.length();i++){
				Button button = (Button)getLayoutInflater().inflate(R.layout.activity_search_bellalia_music_filter_item, null);
				button.setOnClickListener(buttonHandler);
				try {
					JSONObject json = filters_.getJSONObject(i);

					// Looks up a string resource named from the text, e.g. "Happy Mood" becomes
					// audio_filter_Happy_Mood; an id of 0 means none exists and the raw text is
					// used.
					int id = getResources().getIdentifier("audio_filter_"+json.getString("text").replace(" ", "_"), "string", getApplicationInfo().packageName);
					
					if (id!=0){
						button.setText(getString(id));
					}
					else {
						button.setText(json.getString("text"));
					}

					button.setTag(json.getString("tag"));
					
					FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// 5dp right and bottom margins space the buttons as the FlowLayout wraps them.
					params.setMargins(0, 0, UtilsBellaLia.dpToPx(getResources(), 5), UtilsBellaLia.dpToPx(getResources(), 5));
					button.setLayoutParams(params);
					
					((FlowLayout)filters).addView(button);
					// Clicking the first button here applies its filter and highlights it, so the
					// screen opens with a filter already chosen.
					if (i==0){
						button.performClick();
					}
				} catch (JSONException e1) {
					// A malformed entry is logged and gets no button; if it is the first entry,
					// nothing is preselected.
					e1.printStackTrace();
				}
			}

			((ViewGroup)filters).requestLayout();
		}
	}
	
	/**
	 * Expects a top-level object with "items" and "filters" arrays.
	 */
	final void processMusicJson(String result_){
    	try {
    		JSONObject object = (JSONObject) new JSONTokener(result_).nextValue();
    		// getString throws on any missing field, which ends the loop with earlier items kept,
    		// skips the filters and the refresh, and shows the toast.
    		JSONArray items = object.getJSONArray("items");
			for (int i=0;i<items.length();i++){
				JSONObject item =  items.getJSONObject(i);
				musicList.add(new OnlineMusic(
				item.getString("id"),
				item.getString("title"),
				item.getString("duration"),
				item.getString("permalink_url"),
				item.getString("artwork_url"),
				item.getString("stream_url"),
				item.getString("download_url"),
				item.getString("username"),
				item.getString("original_content_size"),
				item.getString("original_format")
				));
			}
			
			prepareFilters(object.getJSONArray("filters"));
			
			adapterList.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
	    	Toast.makeText(this, getString(R.string.server_down), Toast.LENGTH_LONG).show();
		}
		catch (Exception e){
	    	// Other failures, such as a number that will not parse in OnlineMusic or a top-level
	    	// value that is not an object, show the same toast without logging.
	    	Toast.makeText(this, getString(R.string.server_down), Toast.LENGTH_LONG).show();
		}
	}

    final void showLoading(boolean show){
    	if (show){
    		loading.setVisibility(View.VISIBLE);
    	}else{
    		loading.setVisibility(View.GONE);
    	}
    }
	    
	/**
	 * The old player is stopped and released first; prepareAsync keeps the UI free, and
	 * musicPreparedListener starts playback and hides the spinner.
	 */
	public void playMusicUrl(String url_){
        try {
            Log.i(TAG, "play music: "+url_);
            if (mPlayer!=null){
                mPlayer.stop();
                mPlayer.release();
                mPlayer=null;
            }
            mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(UtilsBellaLia.encodeUrlString(url_));
            mPlayer.setOnPreparedListener(musicPreparedListener);
            mPlayer.prepareAsync();
            showLoading(true);
        } catch (IOException e) {
            // If setDataSource throws, the spinner is never shown, because showLoading follows it.
            Log.e(TAG, "prepare() failed");
        }
    }
	    
    /**
     * List position of the previewed track: -2 initially and after a user stop, -1 after a track
     * plays to its end.
     */
    int current_playing=-2;
	/**
	 * Does nothing when no player exists.
	 */
	public void stopMusic(){
		if (mPlayer!=null){
			mPlayer.stop();
            mPlayer.release();
            mPlayer=null;
		}
	}
	
	/**
	 * Row view currently highlighted; the adapter resets it before highlighting another row.
	 */
	View current_playing_viewholder = null;

	public void downloadMusicUrl(String url_,OnlineMusic music_){
		trackEvent("audio", "audio-download-bellalia", url_, 1L);

		downloadFile = null;
		// The file name is built by Global from the title, username, permalink and original
		// format.
		String musicname = Global().createOnlineMusicFileName("Acme",music_.title,music_.username,music_.permalink_url,music_.original_format);
		ToastCustomed.makeText(this, getString(R.string.online_music_download_started), Toast.LENGTH_SHORT).show();
		downloadFile = UtilsBellaLia.downloadUsingManager(this, UtilsBellaLia.encodeUrlString(url_), musicname, music_.title);
	}
	
	/**
	 * Returns the path as the "music_path" extra with RESULT_OK, then closes with the same
	 * animation as back.
	 */
	public void downloadFinish(){
		if (downloadFile!=null){
			Intent i = new Intent();
			i.putExtra("music_path", downloadFile.getAbsolutePath());
			
			ToastCustomed.makeText(this, "OK: "+downloadFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
			
			setResult(Activity.RESULT_OK, i);
			finish();
			overridePendingTransition (R.anim.push_down_out,0);
		}
	}
}
