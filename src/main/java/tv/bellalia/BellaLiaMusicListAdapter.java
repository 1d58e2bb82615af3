/*
 * Supplies list rows from whichever of the activity's two track lists is active. getCount picks
 * that list into targetList from usingFiltered, and getView and the click handlers index into it,
 * so each refresh must call getCount before any rows are drawn. The play button toggles a preview
 * through the activity and the download button starts a download. Each row's highlight and icon
 * are restored from activity.current_playing whenever the row is bound.
 */
package tv.bellalia;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.util.Log;

import java.util.ArrayList;

import tv.bellalia.cn.R;

public class BellaLiaMusicListAdapter extends BaseAdapter {
	final ActivitySearchBellaLiaMusic activity;
	/**
	 * Reassigned on every getCount call; click handlers read it at click time, so they index the
	 * list active at that moment.
	 */
	ArrayList<OnlineMusic> targetList;
	
	public BellaLiaMusicListAdapter(ActivitySearchBellaLiaMusic activity_){
		this.activity=activity_;
	}

	@Override
	public int getCount() {
		if (activity.usingFiltered){
			targetList=activity.musicListFiltered;
		}
		else{
			targetList=activity.musicList;
		}
		return targetList!=null?targetList.size():0;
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
	public View getView(int position, View view, ViewGroup viewgroup) {
		MusicViewHolder holder;
		View view_;
		// Listeners are created once per inflated row; they read the position from the button tags
		// set on every bind, so recycled rows act on their current item.
		if (view==null){
			holder = new MusicViewHolder();
			view_ = activity.getLayoutInflater().inflate(R.layout.item_list_music, viewgroup, false);
			
			holder.image = (ImageView)view_.findViewById(R.id.image);
			holder.title = (TextView)view_.findViewById(R.id.title);
			holder.play = (ImageView)view_.findViewById(R.id.play_music);
			holder.download = (ImageView)view_.findViewById(R.id.download_music);
			holder.duration = (TextView)view_.findViewById(R.id.duration);
			holder.text = (TextView)view_.findViewById(R.id.text);
			
			holder.play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The tag is the adapter position, which equals the index into targetList; the
					// ListView header offset plays no part.
					int tag = (Integer)arg0.getTag();
					
					//mark old
					if (activity.current_playing_viewholder!=null){
						// Resets the previously highlighted row before the new state is applied.
						activity.current_playing_viewholder.setBackgroundResource(R.color.white);
						((ImageView)activity.current_playing_viewholder.findViewById(R.id.play_music)).setImageResource(R.drawable.play2);
					}
					
					// With track 3 playing, tapping 5 starts 5; tapping 5 again stops it and sets
					// -2.
					if (activity.current_playing!=tag) {
						String url = targetList.get(tag).stream_url;
						activity.playMusicUrl(url);
						activity.current_playing = tag;
						Log.i(ActivitySearchBellaLiaMusic.TAG, "current_playing on click: "+activity.current_playing);
						((ImageView)arg0).setImageResource(R.drawable.pause2);
						
						// The button's direct parent is taken as the row to highlight.
						activity.current_playing_viewholder = (View)arg0.getParent();
						activity.current_playing_viewholder.setBackgroundResource(R.color.startbutton1);
					}
					else {
						activity.stopMusic();
						activity.current_playing = -2;
						((ImageView)arg0).setImageResource(R.drawable.play2);
						
						activity.current_playing_viewholder = (View)arg0.getParent();
						activity.current_playing_viewholder.setBackgroundResource(R.color.white);
						// Cleared so the next tap finds no row to reset.
						activity.current_playing_viewholder=null;
					}
				}
			});
			
			holder.download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int tag = (Integer)arg0.getTag();
					String url = targetList.get(tag).download_url;
					activity.downloadMusicUrl(url, targetList.get(tag));
					activity.trackEvent("audio", "audio-select-bellalia", null, 1L);
				}
			});
			
			view_.setTag(holder);
		}
		else{
			view_=view;
			holder=(MusicViewHolder)view_.getTag();
		}
		
		// "x" is treated as meaning no artwork.
		if (targetList.get(position).artwork_url!=null && !targetList.get(position).artwork_url.equals("x")){
			activity.imageLoader.displayImage(targetList.get(position).artwork_url,holder.image,activity.imageloaderOptions);
		}
		holder.image.setVisibility(View.GONE);
		
		holder.play.setTag(position);
		holder.download.setTag(position);
		
		// Set on every bind so recycled views do not carry another row's highlight.
		if (activity.current_playing==position) {
			holder.play.setImageResource(R.drawable.pause2);
			view_.setBackgroundResource(R.color.startbutton1);
		}
		else {
			holder.play.setImageResource(R.drawable.play2);
			view_.setBackgroundResource(R.color.white);
		}
		
		holder.title.setText(targetList.get(position).title);
		holder.text.setText(targetList.get(position).username);
		holder.duration.setText(targetList.get(position).durationText);
		
		// E.g. with a 90,000 ms video, a 95,000 ms track gets a highlighted duration label.
		if (activity.Global().duration_video <= targetList.get(position).duration){
			holder.duration.setBackgroundColor(activity.getResources().getColor(R.color.startbutton1));
		}
		else {
			holder.duration.setBackgroundColor(activity.getResources().getColor(R.color.empty));
		}
		return view_;
	}
}
