/*
 * Searches SoundCloud for downloadable, cc-by licensed tracks whose length is near the current
 * video's, shows them in a paging list, previews them by streaming, and downloads a chosen one. A
 * TaskSearchSoundCloud fetches one page per run, adds parsed OnlineMusic rows to the shared
 * musicList on the UI thread and refreshes OnlineMusicListAdapter. EndlessScrollListener starts
 * the next task when the user stops scrolling near the end of the list. musicPage,
 * musicLoadingMoreDone and the footer spinner loading2 are shared by the task, the listener and
 * onSearchMusicClick, which resets them before a new query. Play buttons drive one MediaPlayer
 * through playMusicUrl and stopMusic, and current_playing records which row is playing.
 */
package tv.bellalia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashreport.reporting.CrashReporter;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import tv.bellalia.cn.R;
import tv.bellalia.view.ToastCustomed;

public class ActivitySearchOnlineMusic extends ActivityIAPBase {

	public static final String TAG = "ActSearchOnlineMusic";

	public void onBackClick(View v) {
		onBackPressed();
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_down_out, 0);
	}

	/**
	 * Frees the player when the screen leaves the foreground, so a preview does not keep playing
	 * in the background.
	 */
	public void onPause() {
		super.onPause();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		resources = getResources();
		setContentView(R.layout.activity_search_online_music);

		query = (EditText) findViewById(R.id.query);
		loading = (ProgressBar) findViewById(R.id.loading);
		loading2 = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);

		View download_text = findViewById(R.id.download_text);
		download_text.setVisibility(View.GONE);
		download_text = findViewById(R.id.download_progress);
		download_text.setVisibility(View.GONE);

		listview = (ListView) findViewById(R.id.listview);
		adapterList = new OnlineMusicListAdapter(this);
		// Adding the footer before setAdapter makes the list wrap the adapter in one that supports
		// footers, which older platform versions require before footers can be added later; it is
		// removed at once and reset() adds it back.
		listview.addFooterView(loading2);
		listview.setAdapter(adapterList);
		listview.removeFooterView(loading2);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		showLoading(false);
		endlessScrollListener = new EndlessScrollListener(this);
		listview.setOnScrollListener(endlessScrollListener);
		endlessScrollListener.reset();
		// An initial search fills the list before the user types anything.
		q = "happy";
		searchTask = new TaskSearchSoundCloud(this, q);
		searchTask.execute();
	}

	final void showLoading(boolean show) {
		if (show) {
			loading.setVisibility(View.VISIBLE);
		} else {
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Any earlier player is stopped and released first, so only one preview plays at a time.
	 * Preparation is asynchronous: the spinner stays visible until musicPreparedListener starts
	 * playback. Only an IOException from setDataSource is caught, and then nothing plays.
	 */
	public void playMusicUrl(String url) {
		// Create a new MediaPlayer and setup its audio stream
		try {
			Log.i(TAG, "play music: " + url);
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(url);
			mPlayer.setOnPreparedListener(musicPreparedListener);
			mPlayer.prepareAsync();
			showLoading(true);
		} catch (IOException e) {
			Log.e(TAG, "prepare() failed");
		}
	}

	public void stopMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Completion and info listeners are attached only once playback has started, so buffering
	 * events toggle the spinner only during playback. The track length is stored in
	 * Global.duration_audio.
	 */
	OnPreparedListener musicPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			player.start();
			showLoading(false);
			mPlayer.setOnCompletionListener(musicCompleteListener);
			mPlayer.setOnInfoListener(musicInfoListener);
			Global.duration_audio = player.getDuration();
		}
	};

	OnCompletionListener musicCompleteListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// -1 differs from every row position, so the row that just finished starts playing
			// again when clicked instead of being treated as a stop.
			current_playing = -1;
		}
	};

	OnInfoListener musicInfoListener = new OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.i(TAG, "musicInfoListener: " + what);
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				showLoading(true);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				showLoading(false);
			}
			// Returning true marks the info event as handled.
			return true;
		}
	};

	File downloadFile;

	/**
	 * The file name combines the source, title, uploader and format. downloadFile holds whatever
	 * the download manager helper returns; downloadFinish reads it later.
	 */
	public void downloadMusicUrl(String url, OnlineMusic m) {
		trackEvent("audio", "audio-download", url, 1);
		downloadFile = null;
		String file_name = Global.createOnlineMusicFileName("SoundCloud",
				m.title, m.username + " (soundcloud.com)", m.permalink_url,
				m.original_format);
		ToastCustomed.makeText(this, getString(R.string.online_music_download_started), Toast.LENGTH_SHORT).show();
		downloadFile = UtilsBellaLia.downloadUsingManager(this, url, file_name,
				m.title);
	}

	/**
	 * Ends the screen with RESULT_OK and the downloaded file's absolute path under "music_path".
	 * Nothing happens if no download file was recorded.
	 */
	public void downloadFinish() {
		if (downloadFile != null) {
			Intent intent = new Intent();
			intent.putExtra("music_path", downloadFile.getAbsolutePath());
			ToastCustomed.makeText(this, "OK: " + downloadFile.getAbsolutePath(),
					Toast.LENGTH_LONG).show();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_down_out, 0);
		}
	}

	/**
	 * A non-empty query clears the list, sets the page back to 0 and marks the scroll listener as
	 * loading. The listener then waits for the new results to grow the list before it asks for
	 * another page.
	 */
	public void onSearchMusicClick(View v) {
		q = query.getText().toString();
		if (q != null && !q.isEmpty()) {
			trackEvent("audio", "audio-searchSoundCloud", q, 1);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
			musicList = null;
			musicPage = 0;
			musicLoadingMoreDone = false;
			endlessScrollListener.reset();
			endlessScrollListener.loading = true;
			adapterList.notifyDataSetChanged();
			// The previous search's task, running or waiting, adds nothing to this one's list.
			searchTask.cancel(false);
			searchTask = new TaskSearchSoundCloud(this, q);
			searchTask.execute();
		} else {
			ToastCustomed.makeText(this, "Please input your query",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One request asks for musicPerPage tracks starting at offset musicPerPage * musicPage. Page 2
	 * requests offset 40, limit 20.
	 */
	public int musicPerPage = 20;
	public int musicPage = 0;
	public boolean musicLoadingMoreDone = false;

	static class TaskSearchSoundCloud extends
			AsyncTask<Void, JSONArray, Void> {

		final ActivitySearchOnlineMusic activity;
		String q;

		public TaskSearchSoundCloud(ActivitySearchOnlineMusic activity, String q) {
			this.activity = activity;
			this.q = q;
		}

		/**
		 * The empty publishProgress calls before and after the fetch make onProgressUpdate create
		 * an empty list and refresh the adapter even when the request fails or returns nothing.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			publishProgress();
			int duration_range = 60000;

			// The duration window runs from one minute below to five minutes above
			// Global.duration_video. For a 120000 ms video it is 60000 to 420000. For a 30000 ms
			// video the lower bound would be negative, so it becomes 1000 and the upper bound is
			// 330000.
			int min_d = Global.duration_video - duration_range;
			if (min_d < 0) min_d = 1000;
			int max_d = Global.duration_video + 5 * duration_range;

			// This unencoded URL is used only if UTF-8 encoding of the query throws; otherwise the
			// next block replaces it.
			String url = SEARCH_URL + "&q=" + q + "&offset=" + (activity.musicPerPage * activity.musicPage)
					+ "&limit=" + activity.musicPerPage + "&" +
					"duration[from]=" + min_d + "&duration[to]=" + max_d;
			try {
				url = SEARCH_URL + "&q="
						+ URLEncoder.encode(q, "utf-8")
						+ "&offset=" + (activity.musicPerPage * activity.musicPage) + "&limit="
						+ activity.musicPerPage + "&" +
						"duration[from]=" + min_d + "&duration[to]=" + max_d;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The page counter advances here, before the request finishes, so the next task asks
			// for the following offset even if this request fails.
			activity.musicPage++;

			Log.i(TAG, "Fetching music from SoundCloud: " + url);
			StringBuilder builder = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
					content.close();

					String sResponse = builder.toString();
					// The response body is expected to be a JSON array of tracks. Any other
					// top-level value makes the cast throw, which is not one of the caught
					// exceptions.
					JSONArray entries = (JSONArray) new JSONTokener(sResponse).nextValue();
					publishProgress(entries);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			publishProgress();
			return null;
		}

		/**
		 * Runs on the UI thread. A task cancelled by a newer search returns here at once, so its
		 * results never reach the new list.
		 */
		protected void onProgressUpdate(JSONArray... progress) {
			if (isCancelled()) return;
			if (activity.musicList == null) {
				activity.musicList = new ArrayList<OnlineMusic>();
			}
			if (progress != null) {
				if (progress.length > 0) {
					JSONArray entries = progress[0];
					Log.i(TAG, "SoundCloud return music length: " + entries.length());
					for (int i = 0; i < entries.length(); ++i) {
						JSONObject item;
						try {
							item = entries.getJSONObject(i);
							// org.json returns the text "null" for a JSON null, and a missing key
							// throws JSONException. Either way the track is skipped, so only
							// tracks with a download link are listed.
							if (item.getString("download_url") != null && 
									!"null".equals(item.getString("download_url"))) {
								OnlineMusic m = new OnlineMusic(
										item.getString("id"),
										item.getString("title"),
										item.getString("duration"),
										item.getString("permalink_url"),
										item.getString("artwork_url"),
										item.getString("stream_url"),
										item.getString("download_url"),
										item.getJSONObject("user").getString("username"),
										String.valueOf(item.optLong("original_content_size")),
										item.getString("original_format")
								);
								Log.d(TAG, "music - " + m.title + ": " + m.download_url);
								activity.musicList.add(m);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Only an empty page ends paging. A page whose tracks were all skipped still
					// counts as more results.
					if (entries.length() == 0) {
						activity.musicLoadingMoreDone = true;
					}
				}
			}
			try {
				activity.adapterList.notifyDataSetChanged();
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
		}

		/**
		 * Takes the footer spinner away once the fetch is over, whatever its outcome.
		 */
		protected void onPostExecute(Void result) {
			try {
				activity.listview.removeFooterView(activity.loading2);
			} catch (Exception e) {
				CrashReporter.logException(e);
			}
		}
	};

	static class MusicViewHolder {
		ImageView image;
		TextView title;
		TextView text;
		TextView duration;
		ImageView download;
		ImageView play;
	}
	
	/**
	 * Holds one search result; duration is parsed from the service's millisecond string when the
	 * object is built.
	 */
	static class OnlineMusic {
		String musicid;
		String title;
		long duration; // milliseconds
		String durationText;
		String permalink_url;
		String artwork_url;
		String stream_url;
		String download_url;
		String username;
		String original_content_size;
		String original_format;

		public OnlineMusic(String id, String title, String duration,
				String permalink_url, String artwork_url, String stream_url,
				String download_url, String username,
				String original_content_size, String original_format) {
			super();
			this.musicid = id;
			this.title = title;
			this.duration = Long.parseLong(duration);
			// Splits milliseconds into hours, minutes and seconds. For 3725000 ms: 3725000 /
			// 3600000 = 1, 125000 / 60000 = 2, 5000 / 1000 = 5, giving "01:02:05".
			this.durationText = String.format(
					"%02d:%02d:%02d",
					this.duration / 3600000,
					this.duration % 3600000 / 60000,
					this.duration % 60000 / 1000
					);
			this.permalink_url = permalink_url;
			this.artwork_url = artwork_url;
			this.stream_url = stream_url;
			this.download_url = download_url;
			this.username = username;
			this.original_content_size = original_content_size;
			this.original_format = original_format;
		}
	};

	/**
	 * Reads musicList straight from the activity, so an adapter refresh is enough to show rows
	 * added by a search task.
	 */
	public static class OnlineMusicListAdapter extends BaseAdapter {

		final ActivitySearchOnlineMusic activity;

		public OnlineMusicListAdapter(ActivitySearchOnlineMusic activity) {
			super();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.musicList == null ? 0 : activity.musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			MusicViewHolder holder;
			if (view == null) {
				holder = new MusicViewHolder();
				view = activity.getLayoutInflater().inflate(
						R.layout.item_list_music, parent, false);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.play = (ImageView) view.findViewById(R.id.play_music);
				holder.download = (ImageView) view.findViewById(R.id.download_music);
				holder.duration = (TextView) view.findViewById(R.id.duration);
				holder.text = (TextView) view.findViewById(R.id.text);
				
				holder.play
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Any row that is highlighted loses its highlight and pause icon
								// before the new state is applied.
								int position = (Integer) v.getTag();
								if (activity.current_playing_viewholder != null) {
									activity.current_playing_viewholder
											.setBackgroundResource(R.color.white);
									((ImageView) activity.current_playing_viewholder.findViewById(R.id.play_music))
											.setImageResource(R.drawable.play2);
								}
								// Clicking a row that is not playing streams it and highlights
								// that row. Clicking the playing row stops playback and sets
								// current_playing to -2, which matches no row.
								if (activity.current_playing != position) {
									String url = activity.musicList
											.get(position).stream_url + "?consumer_key=" + api_key;
									// Streams and downloads use the stream or download URL with
									// the consumer key appended and https switched to http.
									url = url.replace("https://", "http://");
									activity.playMusicUrl(url);
									activity.current_playing = position;
									Log.i(TAG, "current_playing on click: " + activity.current_playing);
									((ImageView) v).setImageResource(R.drawable.pause2);
									activity.current_playing_viewholder = (View) v
											.getParent();
									activity.current_playing_viewholder
											.setBackgroundResource(R.color.startbutton1);
								} else {
									activity.stopMusic();
									activity.current_playing = -2;
									((ImageView) v)
											.setImageResource(R.drawable.play2);
									activity.current_playing_viewholder = (View) v
											.getParent();
									activity.current_playing_viewholder
											.setBackgroundResource(R.color.white);
									activity.current_playing_viewholder = null;
								}
							}
						});
				holder.download
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								String url = activity.musicList
										.get(position).download_url + "?consumer_key=" + api_key;
								url = url.replace("https://", "http://");
								activity.downloadMusicUrl(url, 
										activity.musicList.get(position));
								activity.trackEvent("audio", "audio-selectSoundCloud", null, 1);
							}
						});

				view.setTag(holder);
			} else {
				holder = (MusicViewHolder) view.getTag();				
			}
			// Artwork is loaded only when the service supplied a URL, which org.json may report as
			// the text "null".
			if (activity.musicList.get(position).artwork_url != null &&
					!activity.musicList.get(position).artwork_url.equals("null"))
				activity.imageLoader.displayImage(
					activity.musicList.get(position).artwork_url, 
					holder.image, 
					activity.imageloaderOptions
				);
			holder.play.setTag(position);
			holder.download.setTag(position);
			// The pause icon and highlight follow current_playing rather than the recycled view's
			// old state.
			if (activity.current_playing == position) {
				holder.play.setImageResource(R.drawable.pause2);
				view.setBackgroundResource(R.color.startbutton1);
			} else {
				holder.play.setImageResource(R.drawable.play2);
				view.setBackgroundResource(R.color.white);
			}
			holder.title.setText(activity.musicList.get(position).title);
			// Shows the size in decimal megabytes. 5242880 bytes becomes "5.24M". A missing size
			// was stored as "0", shown as "0.00M".
			holder.text.setText(activity.musicList.get(position).username
					+ "\n"
					+ String.format(
							"%.2fM",
							Long.parseLong(activity.musicList
									.get(position).original_content_size) / 1000000.0));
			
			holder.duration.setText(activity.musicList.get(position).durationText);
			// The duration is highlighted when the track is at least as long as the current video.
			if (Global.duration_video <= activity.musicList.get(position).duration)
				holder.duration.setBackgroundColor(activity.getResources().getColor(R.color.startbutton1));								
			else
				holder.duration.setBackgroundColor(activity.getResources().getColor(R.color.empty));
			
			return view;
		}
	}

	public ListView listview;
	public OnlineMusicListAdapter adapterList;
	public EndlessScrollListener endlessScrollListener;
	public ProgressBar loading, loading2;

	/**
	 * Pages by scroll position. onScroll only records the latest numbers, and the page decision is
	 * made in onScrollStateChanged when scrolling comes to rest.
	 */
	public static class EndlessScrollListener implements OnScrollListener {

		// how many items before the end of the list
		public int visibleThreshold = 1;
		// last reported scroll position
		int firstVisibleItem;
		int visibleItemCount;
		int totalItemCount;
		// the current offset index of data you have
		// loaded
		public int currentPage = 0;
		// the total number of items in the dataset
		// after the last load
		public int previousTotal = 0;
		// True if still waiting for the last set of
		// data to load.
		public boolean loading = true;

		final ActivitySearchOnlineMusic activity;

		public EndlessScrollListener(ActivitySearchOnlineMusic activity) {
			this.activity = activity;
		}

		public EndlessScrollListener(ActivitySearchOnlineMusic activity, 
				int visibleThreshold) {
			this.activity = activity;
			this.visibleThreshold = visibleThreshold;
		}

		/**
		 * Removing the footer before adding it keeps a single copy of the spinner at the end of
		 * the list.
		 */
		public void reset() {
			activity.musicPage = 0;
			currentPage = 0;
			previousTotal = 0;
			activity.listview.removeFooterView(activity.loading2);
			activity.listview.addFooterView(activity.loading2);
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			this.totalItemCount = totalItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fling and touch-scroll states are ignored, so a next page is considered only once
			// the list is idle.
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING
					|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				return;
			if (activity.musicLoadingMoreDone) {
				activity.listview.removeFooterView(activity.loading2);
				return;
			}
			if (loading) {
				// While loading, a growth in totalItemCount beyond previousTotal means the page
				// arrived. Its new size becomes the baseline and the spinner is removed.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
					activity.listview.removeFooterView(activity.loading2);
				}
			}
			// Loads another page when the end is within visibleThreshold of the visible rows. With
			// 20 rows in total, first visible 12 and 8 visible, 20 <= 12 + 8 + 1, so the next page
			// is fetched.
			if (!loading
					&& (totalItemCount <= (firstVisibleItem + visibleItemCount + visibleThreshold))) {
				// load the next page of results in the background
				loading = true;
				activity.listview.addFooterView(activity.loading2);
				if (activity.q != null && !activity.q.isEmpty()) {
					activity.searchTask = new TaskSearchSoundCloud(activity, activity.q);
					activity.searchTask.execute();
				}
			}
		}
	}

	public final static String api_key = "YOUR_SOUNDCLOUD_CLIENT_ID";

	/**
	 * Every search uses the client id and filters by downloadable tracks, the default order and
	 * the cc-by license; each task appends query, paging and duration parameters.
	 */
	public final static String SEARCH_URL = "http://api.soundcloud.com/tracks?client_id=" + api_key + "&filter=downloadable" + 
			"&order=default&license=cc-by";

	final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = new GsonFactory();
	Resources resources = null;

	EditText query = null;
	String q = null;

	List<OnlineMusic> musicList = null;
	/** The task that fetches the current search's latest page. */
	TaskSearchSoundCloud searchTask = null;

	/**
	 * -2 means nothing is playing, and -1 means the last track finished. Otherwise it is the list
	 * position of the row being played.
	 */
	int current_playing = -2;
	/**
	 * The row view whose highlight and pause icon must be cleared when another row is played or
	 * playback stops.
	 */
	View current_playing_viewholder = null;

	MediaPlayer mPlayer;
}
