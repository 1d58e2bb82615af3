package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API (the player lives in the YouTube app and is not
 * rebuilt): the view a player is shown in. Initialization fails with SERVICE_MISSING unless
 * the YouTube app is installed; the player then only shows which video it loaded.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (!YouTubeIntents.canResolvePlayVideoIntent(getContext())) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
			return;
		}
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			@Override
			public void loadVideo(String videoId) {
				removeAllViews();
				TextView text = new TextView(getContext());
				text.setText("YouTube video " + videoId);
				addView(text);
			}
		}, false);
	}
}
