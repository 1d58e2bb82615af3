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
 * file:// or MediaStore uri, or an open file such as an asset) plays it for its real length, read by ffprobe. Other
 * sources (streams) are left to Robolectric's media info, as before.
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

	@Override
	@Implementation
	protected void setDataSource(String path) throws IOException {
		learn(DataSource.toDataSource(path), Ffmpeg.fileOf(null, path));
		super.setDataSource(path);
	}

	@Override
	@Implementation
	protected void setDataSource(String path, Map<String, String> headers) throws IOException {
		learn(DataSource.toDataSource(path, headers), Ffmpeg.fileOf(null, path));
		super.setDataSource(path, headers);
	}

	@Override
	@Implementation
	protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
			throws IOException {
		learn(DataSource.toDataSource(context, uri, headers, cookies), Ffmpeg.fileOf(context, uri.toString()));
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
