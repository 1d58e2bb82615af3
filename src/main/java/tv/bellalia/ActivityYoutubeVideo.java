/*
 * Plays one YouTube video in a YouTubePlayerView, initialized with the API key held on the Global
 * application object. The video id comes from the "youtube-video-id" extra. Back, from the key or
 * the on-screen button, finishes the activity with a slide-right animation.
 */
package tv.bellalia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

import tv.bellalia.cn.R;

public class ActivityYoutubeVideo extends YouTubeFailureRecoveryActivity {

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
	}

	public void onBackClick(View view)
	{
		onBackPressed();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_youtube_video);
		YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
		// Initialization reports back to this activity, which receives onInitializationSuccess.
		youTubeView.initialize(((Global) getApplication()).YOUTUBE_API_KEY, this);
	}
	

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// A restored player keeps its video, so the id is loaded only on first initialization; a
		// missing id leaves the player empty.
		if (!wasRestored) {
			
			Intent i = getIntent();
			String youtubeVideoId = i.getStringExtra("youtube-video-id");
			
			if (youtubeVideoId != null) {
				player.loadVideo(youtubeVideoId);
			}
		}
	}

	/**
	 * Returns the same player view that onCreate initialized, for the base class to use.
	 */
	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_player_view);
	}

}
