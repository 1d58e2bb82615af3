package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API (the player lives in the YouTube app and is not
 * rebuilt): the base activity that hosts a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
