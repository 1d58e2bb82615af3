package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API (the player lives in the YouTube app and is not
 * rebuilt): intents that hand a video to the YouTube app.
 */
public class YouTubeIntents {
	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	public static boolean canResolvePlayVideoIntent(Context context) {
		return !context.getPackageManager().queryIntentActivities(createPlayVideoIntentWithOptions(context, "", false, false), 0).isEmpty();
	}

	public static Intent createPlayVideoIntentWithOptions(Context context, String videoId, boolean fullscreen, boolean finishOnEnd) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
				.setPackage(YOUTUBE_PACKAGE)
				.putExtra("force_fullscreen", fullscreen)
				.putExtra("finish_on_ended", finishOnEnd);
	}
}
