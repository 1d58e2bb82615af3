package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (the player lives in the YouTube app and is not
 * rebuilt): a player handed to the listener once a Provider is initialized.
 */
public interface YouTubePlayer {

	void loadVideo(String videoId);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}
}
