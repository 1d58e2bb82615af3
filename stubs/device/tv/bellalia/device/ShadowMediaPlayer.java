package tv.bellalia.device;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * Device stand-in: the phone's media player, over Robolectric's ShadowMediaPlayer. A player given a file (a path, a
 * file:// or MediaStore uri, or an open file such as an asset) or a stream (an http or https url) plays it for its
 * real length, read by ffprobe: a stream from a copy of what its server sends.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayer extends org.robolectric.shadows.ShadowMediaPlayer {

	private static void learn(DataSource source, File file) {
		if (file == null)
			return;
		try {
			addMediaInfo(source, new MediaInfo((int) Ffmpeg.probe(file).durationMs, 0));
		} catch (IOException e) {
			Log.w("MediaPlayer", "cannot play " + file, e);
			addException(source, e);
		}
	}

	/** A stream is read from its server (with the request's headers) into a copy; any other source is a file. */
	private static void learn(DataSource source, Context context, String pathOrUri, Map<String, String> headers) {
		if (pathOrUri == null || !pathOrUri.matches("(?i)https?:.*")) {
			learn(source, Ffmpeg.fileOf(context, pathOrUri));
			return;
		}
		try {
			File copy = Ffmpeg.download(pathOrUri, headers);
			learn(source, copy);
			copy.delete();
		} catch (IOException e) {
			Log.w("MediaPlayer", "cannot play " + pathOrUri, e);
			addException(source, e);
		}
	}

	@Override
	@Implementation
	protected void setDataSource(String path) throws IOException {
		learn(DataSource.toDataSource(path), null, path, null);
		super.setDataSource(path);
	}

	@Override
	@Implementation
	protected void setDataSource(String path, Map<String, String> headers) throws IOException {
		learn(DataSource.toDataSource(path, headers), null, path, headers);
		super.setDataSource(path, headers);
	}

	@Override
	@Implementation
	protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
			throws IOException {
		learn(DataSource.toDataSource(context, uri, headers, cookies), context, uri.toString(), headers);
		super.setDataSource(context, uri, headers, cookies);
	}

	/** An open file (an asset, for example) is read from a copy of its part. */
	private static void learnCopy(DataSource source, FileDescriptor fd, long offset, long length) throws IOException {
		File copy = Ffmpeg.copyOf(fd, offset, length);
		learn(source, copy);
		copy.delete();
	}

	@Override
	@Implementation
	protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		learnCopy(DataSource.toDataSource(fd, offset, length), fd, offset, length);
		super.setDataSource(fd, offset, length);
	}

	@Override
	@Implementation
	protected void setDataSource(AssetFileDescriptor afd) throws IOException {
		learnCopy(DataSource.toDataSource(afd), afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		super.setDataSource(afd);
	}
}
