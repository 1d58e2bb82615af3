package tv.bellalia.device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Device stand-in: the phone's media scanner. scanFile enters each existing file in the MediaStore (Robolectric's
 * FakeMediaProvider: its path, name, type, size, date, and for media its length and picture size read by ffprobe), or
 * updates its entry when the path is entered already, and calls the callback with the path and the file's content uri
 * (null for a file that is not there).
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			final MediaScannerConnection.OnScanCompletedListener callback) {
		Handler main = new Handler(Looper.getMainLooper());
		for (int i = 0; i < paths.length; i++) {
			final String path = paths[i];
			final Uri uri = enter(context, new File(path), mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null);
			if (callback != null)
				main.post(() -> callback.onScanCompleted(path, uri));
		}
	}

	private static Uri enter(Context context, File file, String mimeType) {
		if (!file.isFile())
			return null;
		String name = file.getName();
		String folder = file.getParentFile().getAbsolutePath() + "/";
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		if (mimeType == null)
			mimeType = name.toLowerCase().endsWith(".3gp") ? "video/3gpp" : URLConnection.guessContentTypeFromName(name);
		ContentValues entry = new ContentValues();
		entry.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		entry.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		if (folder.startsWith(storage))
			entry.put(MediaStore.MediaColumns.RELATIVE_PATH, folder.substring(storage.length()));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
		Uri table = MediaStore.Files.getContentUri("external");
		if (mimeType != null && (mimeType.startsWith("video/") || mimeType.startsWith("audio/")
				|| mimeType.startsWith("image/"))) {
			table = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
					: mimeType.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
					: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			try {
				Ffmpeg.Probe probe = Ffmpeg.probe(file);
				if (!mimeType.startsWith("image/"))
					values.put(MediaStore.MediaColumns.DURATION, probe.durationMs);
				if (mimeType.startsWith("audio/")) // a song unless it is a ringtone, alarm or notification sound
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC,
							folder.matches(".*/(Ringtones|Alarms|Notifications)/") ? 0 : 1);
				if (probe.hasVideo) {
					values.put(MediaStore.MediaColumns.WIDTH, probe.width);
					values.put(MediaStore.MediaColumns.HEIGHT, probe.height);
				}
			} catch (IOException e) {
				// not readable media: entered with its file facts only
			}
		}
		ContentResolver resolver = context.getContentResolver();
		Uri uri = null;
		// a path scanned before keeps its entry, which is updated
		try (Cursor known = resolver.query(table, new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + " = ?",
				new String[] { file.getAbsolutePath() }, null)) {
			if (known != null && known.moveToFirst())
				uri = ContentUris.withAppendedId(table, known.getLong(0));
		}
		if (uri == null)
			try {
				uri = resolver.insert(table, entry);
			} catch (IllegalArgumentException e) { // a folder that the MediaStore keeps no such media in
				entry.remove(MediaStore.MediaColumns.RELATIVE_PATH);
				uri = resolver.insert(table, entry);
			}
		// the scanner, unlike apps, enters where the file is
		if (uri != null)
			resolver.update(uri, values, null, null);
		return uri;
	}
}
