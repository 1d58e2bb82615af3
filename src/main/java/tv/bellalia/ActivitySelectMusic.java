/*
 * Lists the device's music from MediaStore, lets the user preview a track and returns the chosen
 * track's path. A CursorLoader query ordered by date_added descending fills musics in
 * onLoadFinished, keeping only rows whose IS_MUSIC flag is nonzero, and MusicAdapter renders that
 * list. A row's play button toggles playback through the single MediaPlayer in mPlayer, while
 * current_playing (a position, or -2 for none) and current_playing_viewholder track the
 * highlighted row; onPause releases the player and clears this state. A row's download button
 * returns the track path in the "music_path" extra with RESULT_OK and closes the screen.
 */
package tv.bellalia;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashreport.reporting.CrashReporter;

import java.io.IOException;
import java.util.ArrayList;

import tv.bellalia.cn.R;

public class ActivitySelectMusic extends ActivityIAPBase implements LoaderManager.LoaderCallbacks<Cursor> 
{
	public static final String TAG = "ActivitySelectMusic";
	/**
	 * onCreateLoader builds a query only for this id.
	 */
	private static final int LOADER_ID = 82834;
	
	/**
	 * Columns are read by name through getColumnIndex, so their order here does not matter.
	 */
	static final String[] MUSIC_PROJECTION = new String[] {
			 MediaStore.Audio.Media.DATA,
			 MediaStore.Audio.Media._ID,
	         MediaStore.Audio.Media.DURATION,
	         MediaStore.Audio.Media.IS_MUSIC,
	         MediaStore.Audio.Media.TITLE,
	         MediaStore.Audio.Media.DISPLAY_NAME,
	         MediaStore.Audio.Media.ARTIST,
	         MediaStore.Audio.Media.SIZE,
	         MediaStore.Audio.Media.MIME_TYPE,
	         MediaStore.Audio.Media.ALBUM,
	         MediaStore.Audio.Media.ARTIST
	         };
	public ArrayList<Music> musics;
	private ListView listview = null;
	private MusicAdapter adapter = null;
	/**
	 * Combined with " desc" in onCreateLoader, this puts the most recently added tracks first.
	 */
	String orderBy = "date_added";
	MediaPlayer mPlayer;
	/**
	 * -2 is never a list position, so getView draws no row as playing.
	 */
	int current_playing = -2;
	/**
	 * Row view currently highlighted; its background is reset to white before another row is
	 * highlighted.
	 */
	View current_playing_viewholder = null;
	
	/**
	 * Stops and releases any earlier player first so only one track sounds. prepare() is
	 * synchronous, and an IOException is only logged, which leaves a new, unstarted player in
	 * mPlayer.
	 */
	public void playMusic(String path)
	{
		 try
		 {
			Log.i(TAG, "play music: " + path);
			if(mPlayer != null)
			{
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		 } 
		 catch (IOException e)
		 {
			 Log.e(TAG, "prepare() failed");
		 }
	}
	
	/**
	 * Also used by the play toggle; calling it when nothing plays does nothing.
	 */
	public void stopMusic()
	{
		if(mPlayer != null)
		 {
		 	mPlayer.stop();
		 	mPlayer.release();
		 	mPlayer = null;
		 }
	}
	
	@Override
	public void onPause()
	{
		// Releases the player so playback does not continue once the screen is left; no row
		// shows as playing any more.
		super.onPause();
		if(mPlayer != null)
		 {
		 	mPlayer.release();
		 	mPlayer = null;
		 }
		current_playing = -2;
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_music);

		listview = (ListView) findViewById(R.id.listview);
		
		adapter = new MusicAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				
			}
		});
		
		// Starts the query; results arrive later in onLoadFinished, so musics stays null and the
		// list stays empty until then.
		getLoaderManager().initLoader(LOADER_ID, null, this);

	}
	
	public void onBackClick(View v)
	{
		onBackPressed();
		// Replaces the default exit animation with a slide down after going back.
		overridePendingTransition(R.anim.push_down_out, 0);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		if (id == LOADER_ID)
		{
			return new CursorLoader(
					this, 
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
					MUSIC_PROJECTION, 
					null, 
					null, 
					orderBy + " desc");
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// A null or empty cursor leaves the current list as it is.
		if (data != null && data.getCount() > 0) 
		{
			
			// Each cursor holds the whole library, so its rows replace the entries already in the
			// list.
			if(musics == null)
		        {
		        	musics = new ArrayList<Music>();
		        }
			musics.clear();
	        if (data.moveToFirst()) 
	        {
				 do 
				 {

					 // Retrieve song data
					 String title = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					 String path = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DATA));
					 // Duration is read as text and parsed in the Music constructor; a null or
					 // non-numeric value throws NumberFormatException, which the catch below
					 // absorbs, so that track is skipped.
					 String durationSong = data.getString(data.getColumnIndex(MediaStore.Audio.Media.DURATION));
					 String artist = data.getString(data.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					 String size = data.getString(data.getColumnIndex(MediaStore.Audio.Media.SIZE));

					 try
					 {
					 	 // Rows with IS_MUSIC equal to 0 are left out of the list.
					 	 int flag = data.getInt(data.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
			             if (flag != 0)
			             {
			            	 musics.add(new Music(ActivitySelectMusic.this, title, path, durationSong, artist, size));
			             }
					 } 
					 catch (NumberFormatException e)
					 {
						 e.printStackTrace();
					 }
				 }
				 while (data.moveToNext());
				 try
				{
					// The list is refreshed once, after every row has been read.
					adapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					// A failure to refresh the list is passed to the crash reporter instead of ending the load.
					CrashReporter.logException(e);
				}
		 
	        }
			
			
		}
			
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}
	
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Holds the fields shown in one row, plus the duration in milliseconds for comparison with the
	 * video length.
	 */
	public static class Music
	{
		final ActivitySelectMusic activity;
		
		String title;
		String path;
		String size;
		String artist, duration;
		int miliseconds;
	        
		
		
		public Music(ActivitySelectMusic activity,String title, String path, String duration, String artist, String size)
		{
			this.activity = activity;
			
			this.title = title;
			this.path = path;
			this.artist = artist;
			this.size = size;
			miliseconds = Integer.parseInt(duration);
				int file_duration_sec = miliseconds/1000;
			
				// Worked example: 215000 ms gives 215 s, so hours 0, minutes 215/60 = 3, seconds
				// 215%60 = 35, shown as "00:03:35".
				this.duration = String.format("%02d:%02d:%02d", file_duration_sec/3600, (file_duration_sec % 3600)/60, (file_duration_sec % 3600)%60);
		}

	}

	public static class MusicAdapter extends BaseAdapter
	{
		final ActivitySelectMusic activity;

		public MusicAdapter(ActivitySelectMusic activity)
		{
			this.activity = activity;
		}

		@Override
		public int getCount()
		{
			// Zero rows until the first load finishes.
			return activity.musics == null ? 0 : activity.musics.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MusicViewHolder holder;
			if (convertView == null)
			{
				holder = new MusicViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.item_list_music, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.play = (ImageView)convertView.findViewById(R.id.play_music);
				holder.download = (ImageView)convertView.findViewById(R.id.download_music);
				holder.duration = (TextView)convertView.findViewById(R.id.duration);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image.setVisibility(View.GONE);
				// toggles playback of the tapped row and highlights it while playing
				holder.play.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
						// The tag is set to the row's position in getView on every bind, so a
						// recycled button reports the row it now shows.
						int position =  (Integer) v.getTag();
						if(activity.current_playing_viewholder != null)
						{
							activity.current_playing_viewholder.setBackgroundResource(R.color.white);
						}
						// Tapping a different row starts that track; tapping the playing row stops
						// it and clears the highlight.
						if(activity.current_playing != position )
						{
							activity.playMusic(activity.musics.get(position).path);
							
							activity.current_playing = position;
							Log.i(TAG, "current_playing on click: " + activity.current_playing);
							ImageView view = (ImageView) v;
							view.setImageResource(R.drawable.pause2);
							// The button's parent view is the view highlighted as playing.
							activity.current_playing_viewholder = (View) view.getParent();
							activity.current_playing_viewholder.setBackgroundResource(R.color.startbutton1);
						}
						else 
						{
							activity.stopMusic();
							activity.current_playing = -2;
							ImageView view = (ImageView) v;
							view.setImageResource(R.drawable.play2);
							
							activity.current_playing_viewholder = (View) view.getParent();
							activity.current_playing_viewholder.setBackgroundResource(R.color.white);
							activity.current_playing_viewholder = null;
							
						}
						
					}
				});
				// returns the chosen track's path to the caller
				holder.download.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						
						int position =  (Integer) v.getTag();
						// Records the local-audio choice before returning the path.
						activity.trackEvent("audio", "audio-selectLocal", null, 1L);
						Intent res = new Intent();
						res.putExtra("music_path", activity.musics.get(position).path);
						activity.setResult(Activity.RESULT_OK, res);
						activity.finish();
						activity.overridePendingTransition(R.anim.push_down_out, 0);
						
					}
				});
				convertView.setTag(holder);
			} else
			{
				holder = (MusicViewHolder) convertView.getTag();
			}
			
			// set title without the part starting at "{{"
			if(activity.musics.get(position).title.contains("{{"))
			{
				holder.title.setText(
						activity.musics.get(position).title.substring(0, activity.musics.get(position).title.indexOf("{{"))
						);
			}
			else
			{
				holder.title.setText(activity.musics.get(position).title);
			}
			holder.play.setTag(position);
			holder.download.setTag(position);
			// Recycled views keep their old icon and background, so both branches set them again.
			if(activity.current_playing == position)
			{
				holder.play.setImageResource(R.drawable.pause2);
				convertView.setBackgroundResource(R.color.startbutton1);
			}
				
			else 
			{
				holder.play.setImageResource(R.drawable.play2);
				convertView.setBackgroundResource(R.color.white);
			}
				
			holder.text.setText(activity.musics.get(position).artist);
			holder.duration.setText(activity.musics.get(position).duration);
			// highlight tracks long enough to cover the whole video
			if(activity.Global().duration_video <= activity.musics.get(position).miliseconds)
			{
					holder.duration.setBackgroundColor(activity.getResources().getColor(R.color.startbutton1));
			}
			else
			{
					holder.duration.setBackgroundColor(activity.getResources().getColor(R.color.empty));
			}	
						
					
			return convertView;
		}

	}

	static class MusicViewHolder
	{
		ImageView image, play, download;
		TextView title, text, duration;
	}
}
