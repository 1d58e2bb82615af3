package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API (the player lives in the YouTube app and is not
 * rebuilt): why a player could not be initialized. A missing YouTube app can be mended by the
 * user, who is offered its store page.
 */
public enum YouTubeInitializationResult {
	SERVICE_MISSING;

	public boolean isUserRecoverableError() {
		return true;
	}

	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("The YouTube app is needed to play this video.")
				.setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + YouTubeIntents.YOUTUBE_PACKAGE)), requestCode);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
